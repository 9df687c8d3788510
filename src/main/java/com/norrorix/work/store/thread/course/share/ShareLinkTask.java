/*
 * Fetches share content with a POST whose action is QueryCourseShareLink and passes it to a
 * StringsAndSizeCallback. Type 2 also sends a course work id; other types send only the type. On
 * success the title and description go through ShareTextUtils.formatText, and the link, image,
 * share id and the caller's shareType are passed along unchanged. Failures, bad JSON and network
 * errors only show a toast, and cancelling uses the class-wide tag.
 */
package com.norrorix.work.store.thread.course.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.ShareTextUtils;
import com.norrorix.work.store.utils.callback.StringsAndSizeCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkTask implements DialogInterface.OnCancelListener {
    private StringsAndSizeCallback callback;
    /**
     * Sent to the server as "type"; only 2 adds the course work id.
     */
    private int type;
    private String courseWorkId = "";
    private Context context;
    /**
     * Never sent to the server; it is handed back in the callback so the caller can tell which
     * share target asked.
     */
    private int shareType;
    /**
     * Set at class load, so all instances use the same tag value.
     */
    public static final String requestTag = ShareLinkTask.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The context is cast to Activity in the handlers, so an Activity is required.
     */
    public ShareLinkTask(Context context, StringsAndSizeCallback callback, int type, String courseWorkId, int shareType) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        this.courseWorkId = courseWorkId;
        this.shareType = shareType;
    }

    public void queryShareLink() {

        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "QueryCourseShareLink");
        maps.put("type", String.valueOf(type));
        // For example, type 2 with id "15" sends coursework_id=15, while type 1 leaves the id out.
        if (type == 2) {
            maps.put("coursework_id", courseWorkId);
        }

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()
                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            CommonUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A missing "success" throws JSONException, which ends in the
                                // catch and shows the exception text.
                                if (jsonObject.getBoolean("success")) {
                                    // Missing string fields become empty strings and a missing
                                    // share_id becomes 0, so the callback always gets six values.
                                    callback.onResult(ShareTextUtils.formatText(jsonObject.optString("sharetitle")),
                                            ShareTextUtils.formatText(jsonObject.optString("sharedesc")), jsonObject.optString("link"),
                                            jsonObject.optString("shareImg"), jsonObject.optInt("share_id"), shareType);
                                } else {
                                    CommonUtils.showToast(context, jsonObject.optString("msg"));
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
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
