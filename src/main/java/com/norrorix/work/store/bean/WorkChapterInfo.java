/*
 * Serializable section inside a unit of a course work, with its index, name, play URL, lock and
 * finish flags and dates. The strings start empty through their initializers and the ints start at
 * zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class WorkChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mId;
    public int mIsLock;
    public int mIsFinished;
    public int mUnit_Id;
    public int mCourseWork_Id;
    public int mSection_Index;
    public String mSection_Name = "";
    public String mPlayUrl = "";
    public String mUpdateTime = "";
    public String mAddTime = "";
}
