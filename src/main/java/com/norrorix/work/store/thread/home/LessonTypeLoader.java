/*
 * Fetches the home page lesson types and fills a caller-supplied list, reading the array from
 * whichever response key the caller chose. Each parsed response also sets the global
 * AppConfig.showPrice flag before success is checked. Results go through the PositionCallback:
 * resultCode on success and -1001 on failure. onCancel cancels the pending request by its tag.
 */
package com.norrorix.work.store.thread.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.LessonTypeInfo;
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
 * 获取首页的课程类型
 */
public class LessonTypeLoader implements DialogInterface.OnCancelListener{

    /**
     * Response keys a caller can pass as listKey to choose which array of the response is parsed.
     */
    public static String LIST_KEY = "list";
    public static String MAIN_LIST_KEY = "mainlist";
    public static String TEACHER_TYPE_LIST_KEY = "teachertypelist";
    public static String LESSON_LIST_KEY = "lessonlist";

    private final String tag = LessonTypeLoader.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private PositionCallback callback;
    private int resultCode;
    /**
     * Replaced by the constructor argument; if that key is absent from the response, getJSONArray
     * throws and the request ends in the JSONException toast.
     */
    private String listKey = "";

    public LessonTypeLoader(Context context, PositionCallback callback, int resultCode, String listKey) {
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
        this.listKey = listKey;
    }

    // 获取课程类型数据
    public void loadLessonTypes(final ArrayList<LessonTypeInfo> typeList){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "room");
        paramMap.put("a", "gethometypes");
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                // context must be an Activity because it is cast here; a null or finishing screen
                // gets neither callback nor toast.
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
                    // Set on every parsed response, even a failed one. A missing showprice
                    // defaults to 0, so only exactly 1 turns prices on, while 0 or 2 turn them
                    // off.
                    int showPrice = jsonObject.optInt("showprice", 0);
                    AppConfig.showPrice = showPrice == 1;
                    boolean success = jsonObject.getBoolean("success");
                    if (success&&jsonObject.getInt("code")==200){
                        String imgPrefix = jsonObject.getString("imgprefix");
                        JSONArray jsonArray = jsonObject.getJSONArray(listKey);
                        // Fills the caller's list in place, with image paths built from imgPrefix;
                        // the callback afterwards only signals completion.
                        JsonParser.getInstance().parseLessonTypes(context, jsonArray, typeList, imgPrefix);
                        callback.onPosition(resultCode, 0);
                    }else{
                        callback.onPosition(-1001, 0);
                        //获取报错信息
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing required key lands here with a toast only and no
                    // callback.
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels requests carrying this loader's tag, so closing the dialog it listens to stops
        // the load.
        HttpClient.getInstance().cancelTag(tag);
    }
}
