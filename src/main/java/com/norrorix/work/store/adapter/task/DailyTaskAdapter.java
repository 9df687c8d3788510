/*
 * Fills each daily task row with its name, its point reward and a status label whose text and
 * color depend on whether the task is done.
 */
package com.norrorix.work.store.adapter.task;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.DaliyTaskInfo;

import java.util.ArrayList;

/**
 * 每日任务：名称、积分、完成状态（mStatus 1 为已完成）
 */
public class DailyTaskAdapter extends BaseQuickAdapter<DaliyTaskInfo, BaseViewHolder> {

    public DailyTaskAdapter(int layoutResId, ArrayList<DaliyTaskInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DaliyTaskInfo item) {
        // Only status 1 counts as done; any other value shows the to-do text in blue. For example,
        // mPoint 20 displays as "+20积分".
        boolean done = item.mStatus == 1;
        helper.setText(R.id.name_text, item.mName)
                .setText(R.id.point_text, "+" + item.mPoint + "积分")
                .setText(R.id.status_text, mContext.getString(done ? R.string.jm_daily_task_done_str : R.string.jm_daily_task_todo_str))
                .setTextColor(R.id.status_text, ContextCompat.getColor(mContext, done ? R.color.color_tv_666 : R.color.color_tv_blue));
    }
}
