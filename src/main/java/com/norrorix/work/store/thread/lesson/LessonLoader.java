/*
 * Loads the bookable lessons of one school, leaving out the current lesson. It fills a
 * caller-supplied lesson list and a SchoolInfo describing the school. The lesson and school ids
 * come from the LessonInfo given at construction. School details are copied from the response
 * before success is checked. Success and server failure both call back with resultCode as both
 * arguments.
 */
package com.norrorix.work.store.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.SchoolInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.ShareTextUtils;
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
 * 获取校区的课程
 */
public class LessonLoader implements DialogInterface.OnCancelListener{

    private final String tag = LessonLoader.class.getSimpleName() + System.currentTimeMillis();
    /**
     * The default instance is replaced by the constructor argument, whose mLessonId and mSchoolId
     * build the request.
     */
    private LessonInfo lessonInfo = new LessonInfo();
    private Context context;
    private PositionCallback callback;
    private int resultCode;

    public LessonLoader(Context context, PositionCallback callback, LessonInfo lessonInfo, int resultCode) {
        this.context = context;
        this.callback = callback;
        this.lessonInfo = lessonInfo;
        this.resultCode = resultCode;
    }

    /**
     * 获取校区及校区下所有课程
     * @param schoolLessonList
     * @param schoolInfo
     */
    public void loadLessons(final ArrayList<LessonInfo> schoolLessonList,
                            final SchoolInfo schoolInfo){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "Lesson");
        paramMap.put("a", "QueryLessonCanOrder");
        // The current lesson id is sent as removelessonid and its school as rid, and only page 1
        // with size 10 is requested.
        paramMap.put("removelessonid", String.valueOf(lessonInfo.mLessonId));
        paramMap.put("rid", String.valueOf(lessonInfo.mSchoolId));
        paramMap.put("pageno", "1");
        paramMap.put("pagesize", "10");
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                // Network failures only show a toast; the caller gets no callback.
                CommonUtils.showToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Read first: if imgprefix is missing, the JSONException path runs and
                    // schoolInfo is left unchanged.
                    String imgPrefix = jsonObject.getString("imgprefix");
                    // School fields are filled even when success turns out false. optString reads
                    // missing keys as empty strings, and the head path is imgPrefix followed by
                    // roomfaceimg.
                    schoolInfo.mSchoolName = ShareTextUtils.formatText(jsonObject.optString("roomname"));
                    schoolInfo.mSchoolHeadPath = imgPrefix + jsonObject.optString("roomfaceimg");
                    schoolInfo.mSchoolId = jsonObject.optString("rid");
                    boolean success = jsonObject.getBoolean("success");
                    if (success&&jsonObject.getInt("code")==200){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        JsonParser.getInstance().parseLessons(context, jsonArray, schoolLessonList, imgPrefix, 0);
                        // resultCode is passed as both arguments, on success and on server failure
                        // alike.
                        callback.onPosition(resultCode, resultCode);
                    }else{
                        callback.onPosition(resultCode, resultCode);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing imgprefix, success, code or list key ends here
                    // with a toast and no callback.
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
