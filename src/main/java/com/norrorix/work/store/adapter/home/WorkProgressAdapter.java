/*
 * Binds work records with study progress through BaseQuickAdapter, showing names, a percentage, a
 * progress bar and three action labels. The labels' visibility follows the finished, unlocked and
 * total section counts. Child clicks on the three labels are registered so the adapter's
 * item-child click listener receives them.
 */
package com.norrorix.work.store.adapter.home;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkInfo;

import java.util.ArrayList;

public class WorkProgressAdapter extends BaseQuickAdapter<WorkInfo, BaseViewHolder> {

    public WorkProgressAdapter(int layoutResId, ArrayList<WorkInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkInfo item) {
        helper.setText(R.id.name_text, item.mPress_Name + item.mSubject_Name);
        helper.setText(R.id.grade_text, item.mPressGrade_Name);
        // The percentage uses integer math: 3 finished of 8 sections gives 300 / 8 = 37, shown as
        // 37%. Multiplying before dividing keeps the fraction, and mSectionCount must not be zero
        // or the division throws ArithmeticException.
        helper.setText(R.id.progress_text,"学习进度："+(item.mFinishCount*100/item.mSectionCount)+"%");

        ((ProgressBar)helper.getView(R.id.progress_bar)).setProgress(item.mFinishCount*100/item.mSectionCount);

        Glide.with(mContext)
                .load(item.mFaceImg)
                .centerCrop()
                .into((ImageView) helper.getView(R.id.cover_img));

        //已完成数量大于0则显示复习按钮
        helper.setVisible(R.id.review_text,item.mFinishCount>0);

        //解锁数量大于已完成数量则显示继续学习按钮
        helper.setVisible(R.id.goon_text,item.mUnlockCount>item.mFinishCount);

        //如果解锁数量小于总数则显示锁定图标
        helper.setVisible(R.id.lock_text,item.mUnlockCount<item.mSectionCount);

        helper.addOnClickListener(R.id.review_text)
                .addOnClickListener(R.id.goon_text)
                .addOnClickListener(R.id.lock_text);
    }
}
