/*
 * Finds the section the user should continue with in a course work, using a POST whose action is
 * QueryUserUnitSectionContinue with the work id from the given WorkInfo and a lock flag. The first
 * entry of the returned "list" is passed to a WorkCallback along with the lock flag and the
 * WorkInfo. When the lock flag is 0, a SectionStatusTask follows for that section. A LoadingDialog
 * built in the constructor is dismissed on error and on each handled response; cancelling goes
 * through the application's shared http manager.
 */
package com.norrorix.work.store.thread.course.section;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.app.MyApplication;
import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.thread.course.SectionStatusTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.WorkCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContinueSectionTask implements DialogInterface.OnCancelListener {
    private WorkInfo workInfo = new WorkInfo();
    private WorkCallback callback;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Sent as "islock" and passed back to the callback; only the value 0 triggers a status update.
     */
    private int lockFlag;
    public static final String requestTag = ContinueSectionTask.class.getSimpleName() + System.currentTimeMillis();


    /**
     * The context is cast to Activity in the handlers, so an Activity is required.
     */
    public ContinueSectionTask(Context context, WorkCallback callback, int lockFlag, WorkInfo workInfo) {
        this.context = context;
        this.callback = callback;
        this.loadingDialog = new LoadingDialog(context);
        this.lockFlag = lockFlag;
        this.workInfo = workInfo;
    }

    public void queryContinueSection() {

        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "QueryUserUnitSectionContinue");
        maps.put("coursework_id", String.valueOf(workInfo.mWorkId));
        maps.put("islock", String.valueOf(lockFlag));

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()

                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        CommonUtils.dismissDialog(loadingDialog);
                        if (context != null && !((Activity) context).isFinishing()) {
                            CommonUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // getBoolean throws JSONException when "success" is missing or not
                                // a boolean, so such a reply ends in the catch with a toast; there
                                // is no code-200 fallback here.
                                if (jsonObject.getBoolean("success")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    // A missing or empty list dismisses the dialog without calling
                                    // back, so the caller gets no result and no message.
                                    if (jsonArray != null && jsonArray.length() != 0) {
                                        // optJSONObject returns null when the first entry is not
                                        // an object, in which case the following optInt call
                                        // throws NullPointerException, which the JSONException
                                        // catch does not handle.
                                        JSONObject section = jsonArray.optJSONObject(0);
                                        // The callback runs before the status update, and a
                                        // missing id or playurl is passed as 0 or an empty string.
                                        callback.onWork(lockFlag, section.optInt("id"), section.optString("playurl"), workInfo);
                                        // Only an unlocked section has its status updated
                                        if (lockFlag == 0) {
                                            // Uses the same section id handed to the callback; for
                                            // example islock 0 with id 42 leads to an update
                                            // request for section 42.
                                            new SectionStatusTask(context, section.optInt("id")).updateSectionStatus();
                                        }
                                        CommonUtils.dismissDialog(loadingDialog);

                                    } else {
                                        CommonUtils.dismissDialog(loadingDialog);

                                    }
                                } else {
                                    CommonUtils.showToast(context, jsonObject.optString("msg"));
                                    CommonUtils.dismissDialog(loadingDialog);
                                }
                            } catch (JSONException e) {
                                CommonUtils.dismissDialog(loadingDialog);
                                CommonUtils.showToast(context, e.toString());
                            }
                        }
                    }
                });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.dismissDialog(loadingDialog);
        // Goes through the application's http manager instead of this class's tag.
        MyApplication.getInstance().httpManager.cancelRequests();
    }
}
