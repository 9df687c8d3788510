/*
 * Renders work-type tabs through BaseQuickAdapter: each row shows the type name, colored blue when
 * mIsChoose is set and dark gray otherwise, with an underline view toggled by the same flag.
 */
package com.norrorix.work.store.adapter.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkTypeInfo;

import java.util.ArrayList;

public class WorkTypeAdapter extends BaseQuickAdapter<WorkTypeInfo, BaseViewHolder> {

    public WorkTypeAdapter(int layoutResId, ArrayList<WorkTypeInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkTypeInfo item) {
        helper.setText(R.id.name_text, item.mTypeName);
        // Color and underline are both set on every bind, so a recycled row drops the mark of a
        // previous selection.
        helper.setTextColor(R.id.name_text, mContext.getResources().getColor(item.mIsChoose?R.color.color_tv_blue:R.color.color_tv_gray_black_333));
        helper.setGone(R.id.line_view, item.mIsChoose);
    }
}
