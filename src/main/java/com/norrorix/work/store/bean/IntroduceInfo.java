/*
 * Serializable piece of an introduction that is either text or an image, as mIsImage says. The
 * strings start empty, the size fields start at zero and mIsImage starts false.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class IntroduceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean mIsImage;
    public String mContent;
    public String mImgPrefix;
    public String mImageMd5Path;
    public String mImagePath;
    public String mInfo;
    public int mImgWidth;
    public int mImgHeight;

    public IntroduceInfo(){
        this.mContent = "";
        this.mImgPrefix = "";
        this.mImageMd5Path = "";
        this.mImagePath = "";
        this.mInfo = "";
    }
}
