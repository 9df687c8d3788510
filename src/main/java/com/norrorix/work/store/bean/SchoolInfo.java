/*
 * Serializable school profile: ids, name and type, role flags for the current user, counters, head
 * and cover images, introduction, and income and withdrawal account fields. The constructor sets
 * every String field to an empty string, creates an empty introduction list, sets mSchoolIdentity
 * to 1 and zeroes the estimate and withdrawal amounts; the other ints keep the zero default.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as a String, unlike the int mSchoolId in LessonInfo.
     */
    public String mSchoolId;
    public String mSchoolCode;
    public String mSchoolName;
    public int mSchoolType;
    public int mIsManager ;//管理员身份
    public String mSchoolTypeName;
    public int mTeacherCount;
    public int mPayuserCounts;
    public int mIsConcern;//是否已经关注学校
    public int mFansCount;//学校fennumber
    public int mIsCreator;
    public int mIsTeacher;//是否是老师
    public double mTotalPays;
    public int mVipSchool;
    //学校头像
    public String mImagePre;
    public String mSchoolHeadPath;
    public String mSchoolHead;
    //学习封面
    public String mSchoolCoverPath;
    public String mSchoolCover;
    public String mSchoolIntroduce;
    public ArrayList<IntroduceInfo> mIntroduceInfos;

    public int mSharePercent;
    public int mSchoolIdentity;//1:老师;2:普通用户;3:属于自己

    public double mEstimateincome;
    public double mWithdrawCash;
    public double mHadWithdrawCash;
    public String Withdraw_wxaccount ;
    public String Withdraw_wxaccountname ;
    public String Withdraw_alipayaccount ;
    public String Withdraw_alipayaccountname ;
    public int mIsGetMessage;

    public SchoolInfo(){
        this.mSchoolId = "";
        this.mSchoolCode = "";
        this.mSchoolName = "";
        this.mSchoolTypeName = "";
        this.mImagePre = "";
        this.mSchoolHeadPath = "";
        this.mSchoolHead = "";
        this.mSchoolCoverPath = "";
        this.mSchoolCover = "";
        this.mSchoolIntroduce = "";
        this.mIntroduceInfos = new ArrayList<>();
        // Identity starts at 1, which the field comment lists as teacher, instead of the zero
        // default.
        this.mSchoolIdentity = 1;
        this.mEstimateincome = 0;
        this.mWithdrawCash = 0;
        this.mHadWithdrawCash = 0;
        this.Withdraw_wxaccount = "";
        this.Withdraw_wxaccountname = "";
        this.Withdraw_alipayaccount = "";
        this.Withdraw_alipayaccountname = "";
        this.mIsGetMessage = 0;
    }
}
