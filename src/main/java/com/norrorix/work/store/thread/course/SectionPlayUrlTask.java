/*
 * Looks up one section's play URL with a POST whose action is QueryOneCourseUnitSection and hands
 * it to a TextCallback. Only the first entry of the returned "list" is read. When the server
 * reports failure its "msg" is shown as a toast, and malformed JSON or an error is shown as the
 * exception text. Each handled response dismisses the LoadingDialog built in the constructor, and
 * as a cancel listener the task cancels requests by its class-wide tag.
 */
package com.norrorix.work.store.thread.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.TextCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionPlayUrlTask implements DialogInterface.OnCancelListener {
    private TextCallback callback;
    private int sectionId;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Set once when the class loads, so all instances use the same tag value.
     */
    public static final String requestTag = SectionPlayUrlTask.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The context is cast to Activity in the handlers, so an Activity must be passed here.
     */
    public SectionPlayUrlTask(Context context, TextCallback callback, int sectionId) {
        this.context = context;
        this.callback = callback;
        this.sectionId = sectionId;
        this.loadingDialog = new LoadingDialog(context);
    }

    public void querySectionPlayUrl() {

        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "QueryOneCourseUnitSection");
        // The section id is the only request parameter beyond the base parameters and the
        // controller and action names.
        maps.put("section_id", String.valueOf(sectionId));

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()

                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        CommonUtils.dismissDialog(loadingDialog);
                        // The toast is skipped when the Activity is gone or finishing, but the
                        // dialog has already been dismissed above.
                        if (context != null && !((Activity) context).isFinishing()) {
                            CommonUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Either the success flag or code 200 counts as a successful response
                                if (jsonObject.optBoolean("success") || jsonObject.optInt("code") == 200) {
                                    // Only the first section is used; a missing "list" or an empty
                                    // array throws JSONException, which ends in the catch with a
                                    // toast and the dialog dismissed.
                                    JSONObject section = jsonObject.getJSONArray("list").getJSONObject(0);
                                    // A missing playurl yields an empty string, which is still
                                    // passed to the callback.
                                    callback.onText(section.optString("playurl"));
                                    CommonUtils.dismissDialog(loadingDialog);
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
        // Cancels by the shared tag only; it does not touch the dialog.
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
