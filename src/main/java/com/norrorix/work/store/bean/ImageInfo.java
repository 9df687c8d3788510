/*
 * Serializable description of one picture, local or online, with path, folder, size, selection and
 * ordering data. The constructor marks it as local and sets every String field to an empty string;
 * the other ints and the long stay zero, and mIsExist is false.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int mFromType_Local = 0;
    public static final int mFromType_OnLine = 1;

    public int mSection;
    /**
     * DiyInfo compares images by this path when it removes them from the upload list or checks
     * whether they are in it.
     */
    public String mFilePath;//文件存放地址
    public int mFromType;//文件来源  0:本地  1:线上
    public String mMd5Path;//文件md5路径
    public long mLastModified;
    public int mFileCounts;
    public int mScreenWidth;
    public int mScreenHigh;
    public String mDirPath;
    public String mFolderName;
    public boolean mIsExist;
    public String mFileName;
    public int mIsChoose;// ０没选中 １选中
    public int mUserId;
    public int mPosition;
    public String mContent;
    public String mPhotoTime;
    public String mAddTime;
    public String mFilePrefix;
    public String mImagePath;

    public ImageInfo(){
        this.mFromType = mFromType_Local;
        this.mFilePath = "";
        this.mMd5Path = "";
        this.mDirPath = "";
        this.mFolderName = "";
        this.mIsExist = false;
        this.mFileName = "";
        this.mContent = "";
        this.mPhotoTime = "";
        this.mAddTime = "";
        this.mFilePrefix = "";
        this.mImagePath = "";
    }

}
