/*
 * Serializable holder for an installer file's location and sizes; only the path gets a non-null
 * default, and the numbers start at zero.
 */
package com.norrorix.work.store.bean;

import java.io.Serializable;

public class ApkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String apkPath;//安装包文件位置
    public long completeSize;//下载文件大小
    public long apkSize;
    public int proValue;

    //默认初始化
    public ApkInfo() {
        this.apkPath = "";
    }

}
