/*
 * Offers the fixed durations from 30 to 120 minutes as a checked list, and reports the chosen
 * minute count, not its row, together with the caller's key.
 */
package com.norrorix.work.store.view.popup;

import android.content.Context;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.PositionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上课时长选择：选中后回调 onPosition(key, 分钟数)
 */
public class DurationPicker extends ChoiceListPopup {

    private static final List<Integer> MINUTES = Arrays.asList(30, 45, 60, 90, 120);

    public DurationPicker(Context context, PositionCallback callback, int minutes, int key) {
        // indexOf maps the current value to its row: 60 checks row 2, and a tap on row 3 sends 90.
        // A value missing from MINUTES gives -1.
        super(context, R.string.jm_please_choose_classtime_str, android.R.layout.simple_list_item_single_choice,
                labels(context), MINUTES.indexOf(minutes), index -> callback.onPosition(key, MINUTES.get(index)));
    }

    private static List<String> labels(Context context) {
        List<String> labels = new ArrayList<String>();
        for (int minutes : MINUTES) {
            // Each label is the number followed by the jm_min_str text, for example 45 then that
            // suffix.
            labels.add(minutes + context.getString(R.string.jm_min_str));
        }
        return labels;
    }
}
