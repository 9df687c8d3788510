/*
 * Places a class order and forwards the raw response to the listener only when the server reports
 * both success and code 200. Otherwise it shows the server's message or the parse error as a
 * toast. The constructor works out the end date: regular classes add the class's period id times
 * its total number to the start date, and demo classes end on the start date. Unlike the Alipay
 * order task, no discount code is sent.
 */
package com.norrorix.work.store.thread.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.bean.ClassInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.DateUtils;
import com.norrorix.work.store.utils.ShareTextUtils;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求class订单
 */
public class ClassOrderTask implements DialogInterface.OnCancelListener{
    /**
     * Static, so one tag is shared by every instance, and cancelling cancels orders placed by any
     * of them.
     */
    public static final String tag = ClassOrderTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private IndexMessageCallback listener;
    private int position;
    private ClassInfo classInfo;
    private String lessonId = "";
    private String discountCode = "";
    private String startDate = "";
    private String endDate = "";
    private String username = "";
    public ClassOrderTask(Context context, IndexMessageCallback listener, int position, ClassInfo classInfo,String lessonId,String discountCode,String startDate,String username){
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.classInfo = classInfo;
        this.lessonId = lessonId;
        this.username = username;
        this.discountCode = discountCode;
        this.startDate = startDate;
        // mDemoClass 0 is a regular class; any other value makes a one-day booking, e.g. startDate
        // "D" gives start and end "D".
        if (this.classInfo.mDemoClass == 0) {
            this.endDate = DateUtils.getEndDate(this.startDate + " 00:00:00", this.classInfo.mClassPeriodId * this.classInfo.mTotalNumber);
        } else {
            this.endDate = this.startDate;
        }
    }
    public void orderClass(){
        HashMap<String, String> paramsMap = CommonUtils.getBaseParams(context);
        paramsMap.put("c", "Unipay");
        paramsMap.put("a", "OrderClass");
        paramsMap.put("lessonid", lessonId);
        // The username is encoded with ShareTextUtils before sending.
        paramsMap.put("username", ShareTextUtils.encodeText(username));
        paramsMap.put("classid", String.valueOf(classInfo.mClassId));
        paramsMap.put("rid",String.valueOf(classInfo.mRid));
        // Dates are joined with the class's hours:minutes plus ":00" seconds, e.g. "D 09:00:00" to
        // "D 10:30:00".
        paramsMap.put("planstarttime", startDate + " " + classInfo.mStartTime + ":00");
        paramsMap.put("planendtime", endDate + " " + classInfo.mEndTime + ":00");
        HttpClient.post().url("https://edu.app.example:8081/indexapp.php").params(paramsMap).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                CommonUtils.showToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "success" key throws, while optInt treats a missing "code" as 0,
                    // so that case fails into the else branch without an exception.
                    if (jsonObject.getBoolean("success") && jsonObject.optInt("code") == 200) { // 请求成功
                        listener.onMessage(position,response);
                    } else {
                        // If "msg" is also missing, getString throws and the catch shows the
                        // exception text instead.
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancels by the shared static tag; no dialog is dismissed here.
        HttpClient.getInstance().cancelTag(tag);
    }
}
