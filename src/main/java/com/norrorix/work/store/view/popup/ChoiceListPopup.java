/*
 * Base popup for the single-choice pickers. It inflates popup_choice_list, sets its title, fills
 * its ListView with the given strings and marks one row checked. A tap reports the row index to
 * the IndexCallback and closes the popup. The subclasses only choose the title, row layout and
 * items, and how an index turns into their own callback.
 */
package com.norrorix.work.store.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.IndexCallback;

import java.util.List;

/**
 * 列表选择（popup_choice_list）：选中 checked 项，点一项回调其下标后关闭
 */
class ChoiceListPopup extends PopupWindow {

    ChoiceListPopup(Context context, int titleRes, int itemLayout, List<String> items, int checked,
                    IndexCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_choice_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = getContentView();
        ((TextView) view.findViewById(R.id.title_text)).setText(titleRes);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // itemLayout must have a TextView root, because this ArrayAdapter constructor binds each
        // string straight into the inflated layout.
        listView.setAdapter(new ArrayAdapter<String>(context, itemLayout, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            callback.onIndex(position);
            // The callback runs before dismiss; the cancel button closes the popup without any
            // callback.
            dismiss();
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
    }
}
