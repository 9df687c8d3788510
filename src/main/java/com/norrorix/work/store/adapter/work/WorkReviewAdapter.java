/*
 * Shows the same unit and section tree as its parent and changes only the label of finished
 * sections, through the getFinishedText hook.
 */
package com.norrorix.work.store.adapter.work;

import android.content.Context;

import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkUnitInfo;

import java.util.ArrayList;

/**
 * 复习：已完成的单元和课时，已学完的课时显示“复习”
 */
public class WorkReviewAdapter extends WorkUnitAdapter {

    public WorkReviewAdapter(Context context, ArrayList<WorkUnitInfo> units) {
        super(context, units);
    }

    @Override
    protected int getFinishedText() {
        return R.string.jm_review_str;
    }
}
