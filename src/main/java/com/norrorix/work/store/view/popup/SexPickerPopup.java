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
import com.norrorix.work.store.utils.callback.IndexMessageCallback;

/**
 * 性别选择：选中后回调 onMessage(key, "男"/"女")
 */
public class SexPickerPopup extends PopupWindow {

    private static final String[] SEXES = {"男", "女"};

    public SexPickerPopup(Context context, final IndexMessageCallback callback, final int key) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_choice_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = getContentView();
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.jm_view_choose_sex_str);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, SEXES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                callback.onMessage(key, SEXES[position]);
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
