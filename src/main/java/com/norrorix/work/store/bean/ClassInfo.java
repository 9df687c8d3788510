/*
 * Serializable record of one class: its teacher, schedule, enrollment counts, prices, order number
 * and payer, lesson and room data. The constructor sets every String field to an empty string and
 * creates a nested TeacherInfo and an empty introduction list, so right after construction string
 * methods and list loops need no null checks. The int and long fields keep Java's zero default,
 * except mClassMode, which starts at 1.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassInfo implements Serializable{

    private static final long serialVersionUID = 1L;


    public int mClassId ;//班级Id
    public int mRid ;//用度房间Id
    public String mClassName ;//班级名字
    public TeacherInfo mTeacherInfo;//授课老师
    public int mClassMode;//1对1或1对2或2对2等
    public String mClassModeName;//班级模式名字
    public int mClassPeriodId;//课时Id
    public String mClassPeriodName ;//班级时间
    public int mClassHour;//课时
    public String mIntroduce ;//课程描述
    /**
     * Introduction split into text and image parts, next to the plain mIntroduce string; the
     * constructor creates this list empty.
     */
    public ArrayList<IntroduceInfo> mIntroduceInfos;
    public String mStartDate ;//开班日期
    public String mStartDateShow;//开班日期
    public String mEndDate ;//结束日期
    public String mStartTime ;//开班时间
    public String mEndTime ;//结束时间
    /**
     * Capacity and enrolled count are separate ints, and nothing in this class keeps mEnrollNums
     * at or below mTotalNumber.
     */
    public int mTotalNumber ;//总人数
    public int mEnrollNums ;//已报名人数
    /**
     * Prices are kept as text, so any arithmetic needs the caller to parse them first.
     */
    public String mUnitPrice;//课程单价
    public String mTotalPrice;//课程总价
    public String mActualPrice;//课程实际价格（活动中打折之后的价格）
    public String mDiscount;//课程实际价格（活动中打折之后的价格）
    public String mImgPre;//文件前缀
    public String out_trade_no;//订单号
    public String mUserId;
    public String mUserName;
    public String mPhone;

    public int mDemoClass;//试听课　０：非试听课,1：试听课
    public int mLessonId;
    public String mLessonName;
    public String mTypeName;
    public String mRoomName;//所属房间
    public String mRoomFaceimg;
    public String mLessonFaceImg;
    public String mAddTime;//报名时间
    public long mPayoney;//支付金额
    public int mIsPublish;//是否发布  1：已发布;0:未发布
    public String mClassCycle;//课程周期

    public ClassInfo(){

        this.mClassName = "";
        // Each ClassInfo gets its own TeacherInfo, so two classes share teacher data only when a
        // caller assigns the same instance.
        this.mTeacherInfo = new TeacherInfo();
        // Mode number and display name are set as a pair, 1 with "1对1"; changing one without the
        // other leaves them out of step.
        this.mClassMode = 1;
        this.mClassModeName = "1对1";
        this.mClassPeriodName = "";
        this.mIntroduce = "";
        this.mIntroduceInfos = new ArrayList<>();
        this.mStartDate = "";
        this.mStartDateShow = "";
        this.mEndDate = "";
        this.mStartTime = "";
        this.mEndTime = "";
        this.mUnitPrice = "";
        this.mTotalPrice = "";
        this.mActualPrice = "";
        this.mDiscount = "";
        this.mImgPre = "";
        this.out_trade_no = "";
        this.mUserId = "";
        this.mUserName = "";
        this.mPhone = "";
        this.mLessonName = "";
        this.mTypeName = "";
        this.mRoomName = "";
        this.mRoomFaceimg = "";
        this.mLessonFaceImg = "";
        this.mAddTime = "";
        this.mClassCycle = "";


    }


}
