/*
 * Unlocks a day's section with a POST whose action is HandleUserUnlockDaily and reports the result
 * through an EnabledCallback. The type chooses the variant: type 1 also sends the share id, while
 * any other type sends only the type and section id. A true success flag reports true; otherwise
 * the server's "msg" is shown and false is reported. Network errors and bad JSON only show a toast
 * and give no callback, and cancelling goes through the application's shared http manager.
 */
package com.norrorix.work.store.thread.course.section;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.app.MyApplication;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.EnabledCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockDailyTask implements DialogInterface.OnCancelListener {
    private EnabledCallback callback;
    private int type;
    /**
     * Sent as-is as section_id; a null passed to the constructor replaces the empty default.
     */
    private String sectionId = "";
    private String shareId = "";
    private Context context;
    public static final String requestTag = UnlockDailyTask.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The context is cast to Activity in the handlers, so an Activity is required.
     */
    public UnlockDailyTask(Context context, EnabledCallback callback, int type, String sectionId, String shareId) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        this.sectionId = sectionId;
        this.shareId = shareId;
    }

    public void handleUnlockDaily() {

        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "HandleUserUnlockDaily");
        maps.put("type", String.valueOf(type));
        maps.put("section_id", sectionId);
        // Only type 1 sends share_id; for example type 2 sends just type and section_id, and
        // shareId is ignored.
        if (type == 1) {
            maps.put("share_id", shareId);
        }

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // No callback on network error, so the caller's enabled state stays as it
                        // was.
                        if (context != null && !((Activity) context).isFinishing()) {
                            CommonUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // getBoolean throws when "success" is missing, so such a reply
                                // shows the exception text and reports nothing.
                                if (jsonObject.getBoolean("success")) {
                                    callback.onEnabledChanged(true);
                                } else {
                                    CommonUtils.showToast(context, jsonObject.optString("msg"));
                                    // Called after the toast, so the user sees the server message
                                    // before the caller reacts.
                                    callback.onEnabledChanged(false);
                                }
                            } catch (JSONException e) {
                                CommonUtils.showToast(context, e.toString());
                            }
                        }
                    }
                });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels through the application's http manager, not by this class's tag.
        MyApplication.getInstance().httpManager.cancelRequests();
    }
}
