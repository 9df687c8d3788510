/*
 * Fetches the home page work type list and fills a caller-supplied list with it. The flow has four
 * steps: a tagged POST, a check that the Activity is still alive, an update of the global
 * showPrice flag, and then parsing. Each outcome is reported through the PositionCallback:
 * resultCode on success and -1001 on a server or network failure. onCancel cancels the pending
 * request by its tag.
 */
package com.norrorix.work.store.thread.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.WorkTypeInfo;
import com.norrorix.work.store.utils.AppConfig;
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
 * 获取首页的作品类型
 */
public class WorkTypeLoader implements DialogInterface.OnCancelListener{

    /**
     * Unique per creation time, so onCancel reaches only requests this instance tagged.
     */
    private final String tag = WorkTypeLoader.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private PositionCallback callback;
    private int resultCode;

    public WorkTypeLoader(Context context, PositionCallback callback, int resultCode) {
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
    }

    // 获取作品类型数据
    public void loadWorkTypes(final ArrayList<WorkTypeInfo> typeList){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "CourseWork");
        paramMap.put("a", "QueryCourseSubject");
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // context must be an Activity since it is cast; a null or finishing screen is left
                // alone.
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
                    int showPrice = jsonObject.optInt("showprice", 0);
                    // Updated before success is checked, so even a failed response hides prices
                    // unless showprice is exactly 1.
                    AppConfig.showPrice = showPrice == 1;
                    boolean success = jsonObject.getBoolean("success");
                    // Both must hold; success true with code 404 still goes to the failure branch
                    // and shows msg.
                    if (success&&jsonObject.getInt("code")==200){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // No image prefix is passed to this parse; entries go straight into the
                        // caller's list.
                        JsonParser.getInstance().parseWorkTypes(context, jsonArray, typeList);
                        callback.onPosition(resultCode, 0);
                    }else{
                        callback.onPosition(-1001, 0);
                        //获取报错信息
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing success, code, list or msg key only shows a
                    // toast, with no callback.
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels requests tagged by this loader when its dialog is cancelled.
        HttpClient.getInstance().cancelTag(tag);
    }
}
