/*
 * Asks the server to add a course work for the user with a POST whose action is AddUserCourseWork.
 * On success it passes the returned play URL back through the callback along with the caller's
 * list index. It then starts a SectionStatusTask for the returned section id, so a status update
 * request follows each successful add. A LoadingDialog is built in the constructor and is
 * dismissed on error, on each handled response and in onAfter; as a cancel listener the task
 * cancels by its tag and dismisses the dialog.
 */
package com.norrorix.work.store.thread.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.store.dialog.LoadingDialog;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWorkAddTask implements DialogInterface.OnCancelListener {
    /**
     * Receives the play URL together with index, so the caller can tell which list entry it
     * belongs to.
     */
    private IndexMessageCallback callback;
    private int index;
    private int courseWorkId;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Built once when the class loads, so every instance of this task shares the same tag value.
     */
    public static final String requestTag = CourseWorkAddTask.class.getSimpleName() + System.currentTimeMillis();

    /**
     * The context is later cast to Activity in the response handlers, so callers must pass an
     * Activity or those handlers throw ClassCastException.
     */
    public CourseWorkAddTask(Context context, IndexMessageCallback callback, int index, int courseWorkId) {
        this.context = context;
        this.callback = callback;
        this.index = index;
        this.courseWorkId = courseWorkId;
        this.loadingDialog = new LoadingDialog(context);
    }

    public void addUserCourseWork() {

        // Starts from the shared base parameters and adds the controller, the action and the
        // course work id.
        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "AddUserCourseWork");
        maps.put("coursework_id", String.valueOf(courseWorkId));

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()

                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        // Dismisses the dialog whatever the outcome, including when the response
                        // handler skips work because the Activity is finishing.
                        CommonUtils.dismissDialog(loadingDialog);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Dismissed before the Activity check, so the dialog closes even when no
                        // toast can be shown.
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
                                // Either the success flag or code 200 counts as a successful response
                                if (jsonObject.optBoolean("success") || jsonObject.optInt("code") == 200) {
                                    // Throws JSONException when "obj" is absent, which the catch
                                    // below turns into a toast.
                                    JSONObject section = jsonObject.getJSONObject("obj");
                                    callback.onMessage(index, section.optString("playurl"));
                                    // Runs after the callback, using the section id from the same
                                    // "obj"; a missing id is sent as 0.
                                    new SectionStatusTask(context, section.optInt("id")).updateSectionStatus();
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
        // Cancels requests by the class-wide tag, which every instance shares.
        HttpClient.getInstance().cancelTag(requestTag);
        CommonUtils.dismissDialog(loadingDialog);
    }
}
