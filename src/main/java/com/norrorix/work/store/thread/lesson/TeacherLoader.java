/*
 * Loads the teachers of one lesson at one school and attaches the first one to the LessonInfo
 * passed in at construction, an object the caller also holds. Teachers are parsed into a list
 * owned by this loader, and only its first element reaches the caller, through
 * lessonInfo.mTeacherInfo. A successful response calls back with resultCode as both arguments. A
 * server failure, network error or JSON error does not call back.
 */
package com.norrorix.work.store.thread.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.LessonInfo;
import com.norrorix.work.store.bean.TeacherInfo;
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
 * 获取课程包含的老师
 */
public class TeacherLoader implements DialogInterface.OnCancelListener{

    private final String tag = TeacherLoader.class.getSimpleName() + System.currentTimeMillis();
    private LessonInfo lessonInfo = new LessonInfo();
    /**
     * Owned by this loader and never cleared in this class; its first element is what gets copied
     * into lessonInfo.
     */
    private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
    private Context context;
    private PositionCallback callback;
    private int resultCode;

    public TeacherLoader(Context context, PositionCallback callback, LessonInfo lessonInfo, int resultCode) {
        this.context = context;
        this.callback = callback;
        this.lessonInfo = lessonInfo;
        this.resultCode = resultCode;
    }

    // 获取课程的老师数据
    public void loadTeachers(){
        HashMap<String, String> paramMap = CommonUtils.getBaseParams(context);
        paramMap.put("c", "Teacher");
        paramMap.put("a", "QueryLessonTeacher");
        // Both ids come from the shared lessonInfo, so it must carry the lesson and school before
        // loadTeachers is called.
        paramMap.put("rid", String.valueOf(lessonInfo.mSchoolId));
        paramMap.put("lessonid", String.valueOf(lessonInfo.mLessonId));
        HttpClient.post().url("https://api.example:8081/indexapp.php").params(paramMap).tag(tag).build().execute(new HttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                if (context==null||((Activity)context).isFinishing()){
                    return;
                }
                // A network error only shows a toast; no callback follows.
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
                        // The parser fills this loader's own teacherList, not a list from the
                        // caller.
                        JsonParser.getInstance().parseTeachers(context, jsonArray, teacherList, imgPrefix, 1);
                        // Takes the first parsed teacher as the lesson's teacher; without one the
                        // lesson keeps its empty teacher.
                        if (!teacherList.isEmpty()) {
                            lessonInfo.mTeacherInfo = teacherList.get(0);
                        }
                        // Reached only on success; a failed response skips both the callback and
                        // any toast.
                        callback.onPosition(resultCode, resultCode);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing required key shows a toast and ends without a
                    // callback.
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the tagged teacher request when the listened-to dialog is cancelled.
        HttpClient.getInstance().cancelTag(tag);
    }
}
