/*
 * Holds request codes for picking images and one process-wide list of images chosen for upload,
 * reached only through static members. Images are matched by mFilePath, so two ImageInfo objects
 * with equal paths count as the same picture. The switch type is not kept in memory; it is read
 * from and written to EventTracker under the key "mSwitchType" and reads default to 0.
 */
package com.norrorix.work.store.bean;

import android.content.Context;

import com.norrorix.work.store.utils.EventTracker;

import java.util.ArrayList;

public class DiyInfo {

    public static final int Add_INTRODUCE_IMG = 51;//在详细介绍的时候添加图片
    public static final int Add_PICTURE_FRAGMENT_IMG = 52;//在详细介绍的时候添加图片
    public static final int Add_HomeWork_Create_Topic = 53;//添加作业的作业封面图片
    public static final int Add_HomeWork_Create_Answer = 54;//添加作业的作业答案图片
    public static final int Add_HomeWork_Edit = 55;//编辑作业答案
    public static final int CHOOSE_TOPIC_COVER_IMG = 0;
    public static final int CHOOSE_USER_COVER_IMG = 1;
    public static final int CHOOSE_IMG_LINE_ONE = 50;
    public static final int CHOOSE_IMG_LINE_LIST = 90;
    public static final int CHOOSE_TEACHER_CERTIFICATE = 91;

    public static int getmSwitchType(Context context){
        return EventTracker.getInstance().getInt(context, "mSwitchType", 0);
    }
    public static void setmSwitchType(Context context,int switchType){
        EventTracker.getInstance().putInt(context, "mSwitchType", switchType);
    }

    public static ArrayList<ImageInfo> getmImageList() {
        return mImageList;
    }

    /**
     * One static list for the whole process: every caller sees and changes the same images until
     * clearImageList empties it.
     */
    public static ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();//保存想要上传的图片列表

    public static void addImage(ImageInfo image){
        mImageList.add(image);
    }

    /**
     * Scans the whole list and keeps the last matching index, so with duplicate paths only the
     * last copy is removed; with no match index stays -1 and the list is unchanged.
     */
    public static void deleteImage(ImageInfo image){
        int index = -1;
        for (int i = 0 ; i < mImageList.size() ; i++){
            if(mImageList.get(i).mFilePath.equals(image.mFilePath)){
                index = i;
            }
        }
        if (index >= 0) {
            mImageList.remove(index);
        }
    }

    public static void clearImageList(){
        if (mImageList != null && mImageList.size() > 0) {
            mImageList.clear();
        }
    }

    /**
     * Clears first and then copies the elements over, so mImageList stays its own list object and
     * later changes to the passed list do not reach it; the ImageInfo objects themselves are
     * shared.
     */
    public static void setmImageList(ArrayList<ImageInfo> images) {
        clearImageList();
        for (int i = 0 ; i < images.size() ; i++){
            addImage(images.get(i));
        }
    }

    /**
     * Stops at the first entry whose path equals the given one.
     */
    public static  boolean isExist(ImageInfo image){
        boolean exists = false;
        for (int i = 0 ; i < mImageList.size() ; i++){
            if(mImageList.get(i).mFilePath.equals(image.mFilePath)){
                exists = true;
                break;
            }
        }
        return  exists;
    }
}
