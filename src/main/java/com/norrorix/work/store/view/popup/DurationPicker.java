package com.norrorix.work.store.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.utils.callback.PositionCallback;

import java.util.ArrayList;

/**
 * 上课时长选择：选中后回调 onPosition(key, 分钟数)
 */
public class DurationPicker extends PopupWindow {

    private static final int[] MINUTES = {30, 45, 60, 90, 120};

    public DurationPicker(Context context, final PositionCallback callback, int minutes, final int key) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_choice_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = getContentView();
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.jm_please_choose_classtime_str);
        ArrayList<String> items = new ArrayList<String>();
        int checked = -1;
        for (int i = 0; i < MINUTES.length; i++) {
            items.add(MINUTES[i] + context.getString(R.string.jm_min_str));
            if (MINUTES[i] == minutes) {
                checked = i;
            }
        }
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                callback.onPosition(key, MINUTES[position]);
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
