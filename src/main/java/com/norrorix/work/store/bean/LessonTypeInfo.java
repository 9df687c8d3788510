/*
 * Serializable category entry with name, id, parent main type, level and sub type. The constructor
 * repeats the zero defaults and sets the name and image to empty strings.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class LessonTypeInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String mTypeName;
    public int mType;
    public int mMainType;//对应主类型
    public int mLevel = 0;//0主界面;1:推荐;2:保存;
    public int mSubType;//主类型确定之后的二级类型//管理页面保存使用主类型
    public String mFaceImg;



    public LessonTypeInfo(){
        this.mTypeName = "";
        this.mMainType = 0;
        this.mLevel = 0;
        this.mSubType = 0;
        this.mFaceImg = "";
    }

}
