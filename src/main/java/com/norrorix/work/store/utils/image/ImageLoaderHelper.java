/*
 * Returns a cached thumbnail for a local file path at once, or starts an asynchronous Universal
 * Image Loader load, returns null, and later hands the bitmap to the callback and caches it. The
 * shared LruCache is keyed by path alone, so a path keeps one bitmap whatever size was requested.
 */
package com.norrorix.work.store.utils.image;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.LruCache;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 本地图片缩略图：有缓存直接返回，否则异步加载后回调并缓存
 */
public class ImageLoaderHelper {

    public interface LoadCallback {
        void onLoadComplete(Bitmap bitmap, String imagePath);
    }

    private static ImageLoaderHelper instance;

    // 按字节计，占可用内存的 1/8
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in bytes to match the capacity; a 256 MB heap limit, for
            // example, gives a 32 MB cache.
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    /**
     * @param size 显示尺寸，未测量（0）时按 UIL 配置的最大尺寸解码
     */
    public Bitmap loadImage(final String imagePath, Point size, DisplayImageOptions options, final LoadCallback callback) {
        Bitmap bitmap = cache.get(imagePath);
        if (bitmap != null) {
            return bitmap;
        }
        // A zero in either dimension passes null, so the loader decodes at its configured maximum
        // size.
        ImageSize imageSize = size.x > 0 && size.y > 0 ? new ImageSize(size.x, size.y) : null;
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageSize, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A failed load is not cached, but the callback still receives the null
                        // bitmap with its path.
                        if (loadedImage != null) {
                            cache.put(imagePath, loadedImage);
                        }
                        callback.onLoadComplete(loadedImage, imagePath);
                    }
                });
        // null tells the caller to wait for the callback; a later call for the same path hits the
        // cache once loading succeeded.
        return null;
    }
}
