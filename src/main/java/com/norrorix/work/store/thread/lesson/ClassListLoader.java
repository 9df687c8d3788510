/*
 * Loads the classes that can be booked for one lesson, optionally limited to one school, and fills
 * a caller-supplied list. The response also carries a single teacher. That teacher is built into a
 * TeacherInfo and handed to the parser with the class array. A server failure reports the same
 * resultCode as success, while a network or JSON error only shows a toast without calling back.
 */
package com.norrorix.work.store.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.bean.TeacherInfo;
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
 * 获取预约课程时的信息
 */
public class ClassListLoader implements DialogInterface.OnCancelListener{

    private final String tag = ClassListLoader.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private PositionCallback callback;
    private int resultCode;
    /**
     * Fixed at construction and read on every loadClasses call to build the request.
     */
    private int lessonId;
    private int schoolId;

    public ClassListLoader(Context context, PositionCallback callback, int lessonId, int schoolId, int resultCode) {
        this.context = context;
        this.callback = callback;
        this.lessonId = lessonId;
        this.schoolId = schoolId;
        this.resultCode = resultCode;
    }

    // 获取可预约的班级数据
    public void loadClasses(final ArrayList<ClassInfo> classArrayList){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "Lesson");
        paramMap.put("a", "QueryClassCanOrder");
        // rid is sent only for a positive schoolId; 0 or a negative value leaves it out of the
        // request.
        if(schoolId > 0){
            paramMap.put("rid", String.valueOf(schoolId));
        }
        // Only page 1 with a page size of 50 is requested; no later page is fetched here.
        paramMap.put("pageno", "1");
        paramMap.put("pagesize", "50");
        paramMap.put("lessonid", String.valueOf(lessonId));
        paramMap.put("democlass", String.valueOf(1));
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                // A network error only shows a toast, so the caller gets no callback.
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
                    if (success&&jsonObject.getInt("code")==200){
                        String imgPrefix = jsonObject.getString("imgprefix");
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The teacher fields use optString, so missing keys read as empty strings.
                        // The face path is imgPrefix followed by the file name; for example,
                        // prefix "p/" and "a.jpg" give "p/a.jpg".
                        TeacherInfo teacherInfo = new TeacherInfo();
                        teacherInfo.mUserId = jsonObject.optString("teacheruserid");
                        teacherInfo.mTeacherName = ShareTextUtils.formatText(jsonObject.optString("teachername"));
                        teacherInfo.mFaceimg = imgPrefix + jsonObject.optString("teacherfaceimg");
                        // The caller's list is filled with the classes, each parsed together with
                        // this one TeacherInfo and the same prefix.
                        JsonParser.getInstance().parseClasses(context, jsonArray, classArrayList, teacherInfo, imgPrefix, 0);
                        callback.onPosition(resultCode, 0);
                    }else{
                        // Failure is reported with the same resultCode as success, so the caller
                        // sees one code either way and the list stays as it was.
                        callback.onPosition(resultCode, 0);
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels this loader's tagged request when its dialog is cancelled.
        HttpClient.getInstance().cancelTag(tag);
    }
}
