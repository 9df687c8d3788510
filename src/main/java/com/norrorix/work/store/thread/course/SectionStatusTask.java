/*
 * Sends a fire-and-forget POST with action UpdateUserUnitSectionStatus for one section id. Other
 * tasks create it after a successful add or a continue on an unlocked section. Network errors are
 * ignored, and the response body is only written to the debug log.
 */
package com.norrorix.work.store.thread.course;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.http.HttpClient;
import com.norrorix.work.store.utils.http.callback.HttpCallback;

import java.util.HashMap;

public class SectionStatusTask implements DialogInterface.OnCancelListener {
    private Context context;
    private int sectionId;
    /**
     * Set at class load, so every instance shares this tag value.
     */
    public static final String requestTag = SectionStatusTask.class.getSimpleName() + System.currentTimeMillis();

    /**
     * Unlike the other tasks it needs no Activity, because no handler shows UI.
     */
    public SectionStatusTask(Context context, int sectionId) {
        this.context = context;
        this.sectionId = sectionId;

    }

    public void updateSectionStatus() {

        HashMap<String, String> maps = CommonUtils.getBaseParams(context);
        maps.put("c", "CourseWork");
        maps.put("a", "UpdateUserUnitSectionStatus");
        maps.put("section_id", String.valueOf(sectionId));

        HttpClient.post().url("https://edu.coursestore.example:8081/indexapp.php").params(maps).tag(requestTag).build()
                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String s) {
                        // The raw body is logged and not parsed, so the server's success flag is
                        // never checked.
                        Log.d("www.coursestore.example", s);
                    }
                });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
