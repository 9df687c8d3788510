/*
 * Serializable unit of a course work holding its index, name, dates, section count and chapter
 * list, which the constructor creates empty.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkUnitInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mId;
    public int mCourseWork_Id;
    public String mUnit_Name = "";
    public int mUnit_Index;
    public String mUpdateTime = "";
    public String mAddTime = "";
    /**
     * A separate int, not updated when mChapters changes, so it can differ from mChapters.size().
     */
    public int mSectionCount;
    public ArrayList<WorkChapterInfo> mChapters;

    public WorkUnitInfo(){

        this.mChapters = new ArrayList<WorkChapterInfo>();
    }

}
