/*
 * Shows the given dates as a single-choice list with selectedIndex checked, and reports the tapped
 * row index together with the caller's key through onPosition.
 */
package com.norrorix.work.store.view.popup;

import android.content.Context;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.PositionCallback;

import java.util.ArrayList;

/**
 * 开课日期选择：选中后回调 onPosition(key, 日期下标)
 */
public class DateSelectorPopup extends ChoiceListPopup {

    public DateSelectorPopup(Context context, PositionCallback callback, int key, int selectedIndex, ArrayList<String> dates) {
        super(context, R.string.jm_please_choose_classdate_str, android.R.layout.simple_list_item_single_choice, dates,
                selectedIndex, index -> callback.onPosition(key, index));
    }
}
