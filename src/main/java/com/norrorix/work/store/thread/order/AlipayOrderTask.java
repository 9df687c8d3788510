/*
 * Asks the server to generate an Alipay order message for a class booking and hands the raw
 * response string to the listener without parsing it. The constructor derives an end date from the
 * start date and the class's period id times its total number. The request combines the start and
 * end dates with the class's start and end times. A discount code is sent only when it is not
 * empty. Network errors show a toast, and nothing reaches the listener in that case.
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

/**
 * 请求alipay订单
 */
public class AlipayOrderTask implements DialogInterface.OnCancelListener{
    /**
     * Static, so it is computed once per process and shared by every instance; onCancel therefore
     * cancels requests from any instance of this class.
     */
    public static final String tag = AlipayOrderTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private IndexMessageCallback listener;
    private int position;
    private ClassInfo classInfo;
    private String lessonId = "";
    private String discountCode = "";
    private String startDate = "";
    private String endDate = "";
    private String username = "";
    public AlipayOrderTask(Context context, IndexMessageCallback listener, int position, ClassInfo classInfo,String lessonId,String discountCode,String startDate,String username){
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.classInfo = classInfo;
        this.lessonId = lessonId;
        this.discountCode = discountCode;
        this.startDate = startDate;
        this.username = username;
        // The product is passed as getEndDate's second argument, e.g. period id 7 and total number
        // 4 give 28, counted from midnight of the start date.
        this.endDate = DateUtils.getEndDate(this.startDate + " 00:00:00", this.classInfo.mClassPeriodId * this.classInfo.mTotalNumber);
    }
    public void createAlipayOrder(){
        HashMap<String, String> paramsMap = CommonUtils.getBaseParams(context);
        paramsMap.put("c", "Unipay");
        paramsMap.put("a", "AlipayGenerateOrderMessage");
        paramsMap.put("lessonid", lessonId);
        paramsMap.put("classid", String.valueOf(classInfo.mClassId));
        paramsMap.put("rid",String.valueOf(classInfo.mRid));
        // The username is encoded with ShareTextUtils before sending.
        paramsMap.put("username", ShareTextUtils.encodeText(username));
        // mStartTime is expected as hours:minutes, e.g. "09:00" becomes "<startDate> 09:00:00".
        paramsMap.put("planstarttime", startDate + " " + classInfo.mStartTime + ":00");
        paramsMap.put("planendtime", endDate + " " + classInfo.mEndTime + ":00");
        // 如果优惠码不为空
        if (!CommonUtils.isEmpty(discountCode)) {
            paramsMap.put("discountcode", discountCode);
        }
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
                // The response is forwarded without checking "success" or "code", so the listener
                // must check for a failure body itself.
                listener.onMessage(position, response);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HttpClient.getInstance().cancelTag(tag);
    }
}
