/*
 * Serializable banner entry holding an image, a link and a title, each set to an empty string at
 * construction.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class HomepagerImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mFaceImg;
    public String mLinkUrl;
    public String mTitle;

    //默认初始化
    public HomepagerImageInfo(){
       this.mFaceImg = "";
       this.mLinkUrl = "";
       this.mTitle = "";
    }
}
