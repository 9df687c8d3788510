/*
 * Serializable course-work record with publisher, subject and grade names and ids, cover image,
 * dates, progress counters and titled introduction entries. The strings start empty through their
 * initializers, and the constructor only creates the empty introduction list.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mWorkId;
    public String mPress_Name = "";
    public String mSubject_Name = "";
    public String mPressGrade_Name = "";
    public String mFaceImg = "";
    public String mUpdateTime = "";
    public String mAddTime = "";
    public String mIntroduce = "";
    public int mPress_Id;
    public int mSubject_Id;
    public int mPressGrade_Id;
    public int mLast_UnitId;
    /**
     * Unlock, finish, unit and section counts are independent ints; nothing here derives one from
     * another.
     */
    public int mUnlockCount;
    public int mLast_SectionId;
    public int mUnitCount;
    public int mSectionCount;
    public int mFinishCount;
    /**
     * Each entry is a WorkIntroduceInfo pairing a title with its content.
     */
    public ArrayList<WorkIntroduceInfo> mIntroduces;

    public WorkInfo(){

        this.mIntroduces = new ArrayList<>();
    }
}
