/*
 * Reuses the lesson introduction adapter for teacher introductions, always passing mode 0, with
 * the same text and image rows.
 */
package com.norrorix.work.store.adapter.teacher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.norrorix.work.store.adapter.lesson.LessonIntroAdapter;
import com.norrorix.work.store.bean.IntroduceInfo;

import java.util.ArrayList;

/**
 * 老师简介，显示方式同课程简介
 */
public class TeacherIntroAdapter extends LessonIntroAdapter {

    public TeacherIntroAdapter(Context context, RecyclerView recyclerView, ArrayList<IntroduceInfo> intros) {
        super(context, recyclerView, intros, 0);
    }
}
