package com.norrorix.work.store.adapter.home;

import android.widget.ImageView;

import com.a.a.a.a.a_2;
import com.a.a.a.a.b_2;
import com.bumptech.glide.Glide;
import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.WorkInfo;

import java.util.ArrayList;

public class WorkAdapter extends a_2<WorkInfo, b_2> {

    public WorkAdapter(int layoutResId, ArrayList data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(b_2 helper, WorkInfo item) {
        // Press and subject names are joined with no separator.
        helper.a(R.id.name_text, item.mPress_Name + item.mSubject_Name);
        helper.a(R.id.grade_text, item.mPressGrade_Name);

        Glide.with(b)
                .load(item.mFaceImg)
                .c()
                .into((ImageView) helper.d(R.id.cover_img));

    }
}
