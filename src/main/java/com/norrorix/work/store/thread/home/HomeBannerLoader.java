/*
 * Fetches the home page banner list and fills a caller-supplied list with it. loadBanners posts a
 * request tagged with this instance's tag. The response handler parses the JSON into the list and
 * reports through the PositionCallback, passing resultCode on success and -1001 on a server or
 * network failure. Registered as a dialog's cancel listener, the loader lets closing that dialog
 * cancel the pending request by the same tag.
 */
package com.norrorix.work.store.thread.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.HomepagerImageInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.PositionCallback;
import com.norrorix.work.store.utils.json.JsonParser;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页轮播图
 */
public class HomeBannerLoader implements DialogInterface.OnCancelListener{

    /**
     * Class name plus creation time in milliseconds, attached to each request this loader sends so
     * onCancel can cancel them as a group.
     */
    private final String tag = HomeBannerLoader.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Must be an Activity, since both callbacks cast it to check isFinishing.
     */
    private Context context;
    private PositionCallback callback;
    private int resultCode;

    public HomeBannerLoader(Context context, PositionCallback callback, int resultCode) {
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
    }

    // 获取首页轮播图数据
    public void loadBanners(final ArrayList<HomepagerImageInfo> bannerList){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "CourseWork");
        paramMap.put("a", "GetHomeBanners");
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // Drops the result when there is no screen or it is finishing, so no callback or
                // toast reaches a finished Activity.
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                callback.onPosition(-1001, 0);
                CommonUtils.showToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // Both must hold; success true with code 500, for example, takes the failure
                    // branch and shows the server's msg.
                    if (success&&jsonObject.getInt("code")==200){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        String imgPrefix = jsonObject.getString("imgprefix");
                        // The caller's list is filled in place, with image paths built from
                        // imgPrefix; the callback below only signals that it is ready.
                        JsonParser.getInstance().parseHomePagerImages(context, jsonArray, bannerList, imgPrefix);
                        callback.onPosition(resultCode, 0);
                    }else{
                        callback.onPosition(-1001, 0);
                        //获取报错信息
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing success, code, list, imgprefix or msg key ends
                    // here with a toast, and the callback is not called.
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(tag);
    }
}
