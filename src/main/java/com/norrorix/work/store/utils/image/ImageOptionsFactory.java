/*
 * Hands out one shared factory that builds Universal Image Loader display options straight from
 * its arguments, with a single placeholder used for both the loading and the failed state. Each
 * call creates a new DisplayImageOptions object.
 */
package com.norrorix.work.store.utils.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader 显示选项
 */
public class ImageOptionsFactory {

    private static ImageOptionsFactory instance;

    /**
     * The factory holds no state, so the single instance only saves allocations.
     */
    public static synchronized ImageOptionsFactory getInstance() {
        if (instance == null) {
            instance = new ImageOptionsFactory();
        }
        return instance;
    }

    /**
     * @param placeholderRes 加载中/失败时显示的图片，0 为不显示
     */
    public DisplayImageOptions createOptions(boolean cacheInMemory, boolean cacheOnDisk, boolean considerExif,
                                             ImageScaleType scaleType, int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif)
                .imageScaleType(scaleType)
                .showImageOnLoading(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
    }
}
