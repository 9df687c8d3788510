/*
 * Serializable teacher profile: account and room ids, images, names, introduction text and parts,
 * rating and attendance numbers, category, contact details and qualification texts. The
 * constructor sets every String field to an empty string and creates an empty introduction list.
 * It sets mIsExist and mIsConcern to zero explicitly, and the other ints keep the language default
 * of zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeacherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mUserId;
    public int mRid;
    public String mBgimg;
    public String mFaceimg;
    public String mFaceimgName;
    public String mImgPre;
    public String mTeacherName;
    public String mTeacherRealName;
    public String mSamllFaceimg;
    public String mShortIntroduce;
    public String mIntroduce;
    /**
     * Introduction split into text and image parts, next to the plain mIntroduce and
     * mShortIntroduce strings.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos;
    public int mViewCounts;
    public int mScore;
    public int mAttendancerate;
    public int mIdentity;
    public String mSex;
    public int mMainType;
    public String mTypeName;
    public int mSubtype;
    public int mIsExist;//是否存在 1:有
    public String mWeChat;
    public String mPhone;
    public int mIsConcern;
    public String mArea;
    public String mGraduateSchool;//// 毕业院校
    public String mUndergraduateGraduateSchool;//本科毕业院校
    public String mCertificate;//// 证书
    public String mLabel ;//老师标签
    public String mEducation ;//学历
    /**
     * Teaching age is stored as text, not as a number.
     */
    public String mTeacherAge ;//教龄
    /**
     * One string joined with ',' instead of a list; for example "a,b" holds two categories, and
     * splitting the empty default on ',' yields a single empty element.
     */
    public String mLessonList ;// 分类 -> ‘,’分割

    public TeacherInfo() {

        this.mUserId = "";
        this.mBgimg = "";
        this.mFaceimg = "";
        this.mFaceimgName = "";
        this.mImgPre = "";
        this.mTeacherName = "";
        this.mTeacherRealName = "";
        this.mSamllFaceimg = "";
        this.mShortIntroduce = "";
        this.mIntroduce = "";
        this.mIntroduceInfos = new ArrayList<>();
        this.mSex = "";
        this.mTypeName = "";
        this.mIsExist = 0;
        this.mWeChat = "";
        this.mPhone = "";
        this.mIsConcern = 0;
        this.mArea = "";

        this.mGraduateSchool = "";
        this.mUndergraduateGraduateSchool = "";
        this.mCertificate = "";
        this.mLabel = "";
        this.mEducation = "";
        this.mTeacherAge = "";
        this.mLessonList = "";

    }
}
