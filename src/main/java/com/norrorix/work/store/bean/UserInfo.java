/*
 * Serializable account record: ids, login name, display and WeChat names, avatar, address, contact
 * details, school data and room and binding flags. The constructor sets every String field to an
 * empty string and mIdentity to 2; the other ints stay zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mUserId;
    public String mRealUserId;
    public String mAccount;
    /**
     * Kept as a String, separate from the int mPassword below; nothing in this class keeps the two
     * in step.
     */
    public String mReallyPassword;
    public String mName;
    public String mWxName;

    public String mUpperCase;
    public String mSex;
    public int mAdId;
    public String mAvatarImage;
    public String mAvatarImagePre;
    public String mAvatarImagePath;
    public String mAddress;
    public int mIdentity;
    public int mPassword;
    /**
     * This school type code matches the int mSchoolType in SchoolInfo in type; the meanings are
     * listed here.
     */
    public int mSchoolType;/////学校类型；1：培训机构;2：工作室；3：学校;4:个人

    public String mPhone;
    public String mWeChat;//微信号
    public String mSchoolName;
    public int mHasOtherRoom;//有没有老师　房间00
    public int mHasOwnerRoom;//是否有自己的房间
    public int mBindrId;//是否有房间
    public int mBindmobile;//是否绑定手机 １绑定 ０没有绑定
    public int mExpired;//房间是否到期　１到期了
    public String mTime;
    public String mUnionId;

    public UserInfo(){
        this.mUserId = "";
        this.mRealUserId = "";
        this.mAccount = "";
        this.mReallyPassword = "";
        this.mName = "";
        this.mWxName = "";
        this.mUpperCase = "";
        this.mSex = "";
        this.mAvatarImage = "";
        this.mAvatarImagePre = "";
        this.mAvatarImagePath = "";
        this.mAddress = "";
        this.mPhone = "";
        this.mWeChat = "";
        // Identity starts at 2 instead of the zero default.
        this.mIdentity = 2;
        this.mSchoolName = "";
        this.mTime = "";
        this.mUnionId = "";
    }
}
