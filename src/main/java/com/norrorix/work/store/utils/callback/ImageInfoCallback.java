/*
 * Single-method listener that is handed one ImageInfo object at a time.
 */
package com.norrorix.work.store.utils.callback;

import com.norrorix.work.store.bean.ImageInfo;

public interface ImageInfoCallback {
    void onImageInfo(ImageInfo image);
}
