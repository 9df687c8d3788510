/*
 * Offers the two sexes as plain rows and reports the tapped string, 男 or 女, together with the
 * caller's key through onMessage.
 */
package com.norrorix.work.store.view.popup;

import android.content.Context;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.IndexMessageCallback;

import java.util.Arrays;

/**
 * 性别选择：选中后回调 onMessage(key, "男"/"女")
 */
public class SexPickerPopup extends ChoiceListPopup {

    private static final String[] SEXES = {"男", "女"};

    public SexPickerPopup(Context context, IndexMessageCallback callback, int key) {
        // Passes -1 as the checked row; simple_list_item_1 rows carry no check mark.
        super(context, R.string.jm_view_choose_sex_str, android.R.layout.simple_list_item_1, Arrays.asList(SEXES), -1,
                index -> callback.onMessage(key, SEXES[index]));
    }
}
