package com.norrorix.work.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.store.bean.WorkInfo;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the study, work details, unlock and daily task tests. */
public abstract class WorkTestBase extends StoreTestBase {

    /** A form POST of the logged-in user (uid as the app sends it) to the server replacement. */
    protected static String reply(String form) {
        try {
            return post(form + "&uid=" + CommonUtils.getUserId(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The id of a share link the user asked for (type=1, or type=2 with a coursework_id). */
    protected static String share(String form) {
        return reply("c=CourseWork&a=QueryCourseShareLink&" + form).replaceAll(".*\"share_id\":(\\d+).*", "$1");
    }

    /** A work of the catalogue as the app parses it, with the logged-in user's progress. */
    protected static WorkInfo work(int id) throws Exception {
        ArrayList<WorkInfo> works = new ArrayList<>();
        JSONObject page = new JSONObject(reply("c=CourseWork&a=QueryCourseWork&pagesize=50"));
        JsonParser.getInstance().parseWorks(RuntimeEnvironment.getApplication(), page.getJSONArray("list"), works, "");
        for (WorkInfo work : works) {
            if (work.mWorkId == id) {
                return work;
            }
        }
        throw new AssertionError("no work " + id);
    }

    /** The screen the activity started last, created and resumed. */
    protected static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The row of a list that shows the text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

}
