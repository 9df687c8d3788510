/*
 * Presents units as expandable groups and their sections as children, each section labelled
 * locked, finished or to study. Clicking an unlocked section records its id and starts
 * SectionPlayUrlTask with this adapter as the callback. When the play URL comes back through
 * onText, the play page opens and SectionStatusTask updates that section. A subclass can change
 * the finished label by overriding getFinishedText.
 */
package com.norrorix.work.store.adapter.work;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrorix.work.store.R;
import com.norrorix.work.store.a.user.WebUrlActivity;
import com.norrorix.work.store.bean.WorkChapterInfo;
import com.norrorix.work.store.bean.WorkUnitInfo;
import com.norrorix.work.store.thread.course.SectionPlayUrlTask;
import com.norrorix.work.store.thread.course.SectionStatusTask;
import com.norrorix.work.store.utils.CommonUtils;
import com.norrorix.work.store.utils.callback.TextCallback;

import java.util.ArrayList;

/**
 * 作品目录：单元为组，课时为子项；未锁定的课时点击后查询播放地址并打开播放页
 */
public class WorkUnitAdapter extends BaseExpandableListAdapter implements TextCallback {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WorkUnitInfo> units;
    /**
     * Id of the last clicked section, read in onText; if several queries are in flight, it belongs
     * to the most recent click.
     */
    private int sectionId;

    public WorkUnitAdapter(Context context, ArrayList<WorkUnitInfo> units) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.units = units;
    }

    @Override
    public int getGroupCount() {
        return units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return units.get(groupPosition).mChapters.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return units.get(groupPosition).mChapters.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused, so every field is set again below and no old text remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_unit, parent, false);
        // With mSectionCount 12, the count label reads "共12课时".
        WorkUnitInfo unit = units.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.name_text)).setText(unit.mUnit_Name);
        ((TextView) convertView.findViewById(R.id.num_text)).setText("共" + unit.mSectionCount + "课时");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_section, parent, false);
        final WorkChapterInfo section = units.get(groupPosition).mChapters.get(childPosition);
        ((TextView) convertView.findViewById(R.id.name_text)).setText(section.mSection_Name);
        TextView stateText = (TextView) convertView.findViewById(R.id.state_text);
        // Lock takes precedence over finished: a section flagged both shows the locked text.
        if (section.mIsLock == 1) {
            stateText.setText(R.string.jm_section_locked_str);
            stateText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_666));
        } else if (section.mIsFinished == 1) {
            stateText.setText(getFinishedText());
            stateText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_dark_green));
        } else {
            stateText.setText(R.string.jm_section_study_str);
            stateText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
        }
        // Each bind sets a new listener that captures this row's section, so a recycled row never
        // opens its former item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 锁定的课时不能打开
                if (section.mIsLock != 1 && !CommonUtils.isFastClick()) {
                    // Stored before the query starts, because onText only receives the URL.
                    sectionId = section.mId;
                    new SectionPlayUrlTask(context, WorkUnitAdapter.this, section.mId).querySectionPlayUrl();
                }
            }
        });
        return convertView;
    }

    /**
     * Hook for subclasses; returns the string resource shown for finished sections.
     */
    protected int getFinishedText() {
        return R.string.jm_section_finished_str;
    }

    @Override
    public void onText(String url) {
        // 同继续学习：打开播放页并更新课时状态
        WebUrlActivity.start(context, R.string.jm_play_activity_str, url);
        // Uses the id saved at click time.
        new SectionStatusTask(context, sectionId).updateSectionStatus();
    }
}
