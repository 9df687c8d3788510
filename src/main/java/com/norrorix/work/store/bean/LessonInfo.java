/*
 * Serializable lesson record: identity, a three-level category, images, teacher, prices and last
 * enrollment dates for demo and ordered classes, counters and an introduction list. Prices and
 * dates are held as strings. After construction every String field is empty, with mPlayDemoUrl set
 * by its initializer and the rest by the constructor, and the nested TeacherInfo and introduction
 * list exist.
 */
package com.norrorix.work.store.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class LessonInfo implements Serializable{


    private static final long serialVersionUID = 1L;
    public int mLessonId;//课程ID
    public String mLessonName;//课程名称
    /**
     * The school id is an int here, while SchoolInfo keeps mSchoolId as a String, so matching the
     * two needs a conversion.
     */
    public int mSchoolId;//学校Id
    public int mMainType;//一级分类
    public int mSubtype;//二级分类
    public int mThirdtype;//三级级分类;
    public String mDescription;
    public String mIntroduce;//课程介绍
    public String mFaceImg;//课程图片
    public String mSmallFaceImg;//课程小图标
    public String mFaceImgPre;//课程图片前缀
    public String mFaceImgPath;//课程图片地址
    public String mSmallFaceImgPath;//课程小图片地址
    public String mTeacherUserId;//老师用户名
    /**
     * The constructor sets this to a fresh TeacherInfo, so its strings can be read right away.
     */
    public TeacherInfo mTeacherInfo;//老师信息

    public int mSortNum;
    public String mAddTime;//添加时间
    public String mTypeName;
    public String mDemoClassUnitPrice;//比较低的 试听课单价 3
    public String mDemoClassMinPrice;
    public String mDemoClassTotalPrice;
    public String mOrderClassUnitPrice;//预购课程单价 1
    public String mOrderClassTotalPrice;
    public String mOrderClassMinPrice;
    public String mDemoClasseNrollDate;//试听课最后报名时间 4
    public String mOrderClasseNrollDate;//预购课程最后报名时间 2
    public int mDemoClassNums;//试听课班级数量 5
    /**
     * These long counters are set to zero by their initializers; the int counters below rely on
     * the language default of zero.
     */
    public long mViewCounts = 0;
    public long mDisCounts = 0;

    public int mEnrollCounts;
    public int mScore;
    public int mCollect ;//是否收藏;0:否;1:是
    /**
     * java.io.File is Serializable, so this file reference travels with the object; it starts
     * null.
     */
    public File mCoveFile = null;
    public int mPayUserCounts;//报名人数
    public String mPlayDemoUrl = "";//视频路径

    public ArrayList<IntroduceInfo> mIntroduceInfos;//课程介绍图片列表

    public LessonInfo(){
        this.mLessonName = "";
        this.mDescription = "";
        this.mIntroduce = "";
        this.mFaceImg = "";
        this.mSmallFaceImg = "";
        this.mFaceImgPre = "";
        this.mFaceImgPath = "";
        this.mSmallFaceImgPath = "";
        this.mTeacherUserId = "";
        this.mTeacherInfo = new TeacherInfo();
        this.mAddTime = "";
        this.mTypeName = "";
        this.mDemoClassUnitPrice = "";
        this.mDemoClassMinPrice = "";
        this.mDemoClassTotalPrice = "";
        this.mOrderClassUnitPrice = "";
        this.mOrderClassTotalPrice = "";
        this.mOrderClassMinPrice = "";
        this.mDemoClasseNrollDate = "";
        this.mOrderClasseNrollDate = "";
        this.mIntroduceInfos = new ArrayList<>();
    }
}
