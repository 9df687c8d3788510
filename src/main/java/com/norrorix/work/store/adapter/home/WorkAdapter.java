/*
 * Maps each work record to a list row through BaseQuickAdapter's convert callback. The name cell
 * shows the press name followed directly by the subject name, with no separator. The grade cell
 * shows the grade name, and the cover is loaded with Glide and center-cropped into the cover image
 * view.
 */
package com.norrorix.work.store.adapter.home;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkInfo;

import java.util.ArrayList;

public class WorkAdapter extends BaseQuickAdapter<WorkInfo, BaseViewHolder> {

    public WorkAdapter(int layoutResId, ArrayList<WorkInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkInfo item) {
        helper.setText(R.id.name_text, item.mPress_Name + item.mSubject_Name);
        helper.setText(R.id.grade_text, item.mPressGrade_Name);

        Glide.with(mContext)
                .load(item.mFaceImg)
                .centerCrop()
                .into((ImageView) helper.getView(R.id.cover_img));

    }
}
