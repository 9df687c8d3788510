/*
 * Returns named folders under the app's cache or files directories as absolute paths, creating
 * them on each lookup.
 */
package com.norrorix.work.store.utils;

import android.content.Context;

import java.io.File;

/**
 * Cache folders of the app (created on demand); the settings screen sizes and clears them.
 */
public class CacheUtils {

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        // mkdirs is called every time, so a folder deleted when the cache is cleared comes back on
        // the next lookup; its result is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File cacheRoot(Context context) {
        File root = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used in that case.
        return root != null ? root : context.getCacheDir();
    }

    public static String getImageCacheDir(Context context) {
        return dir(cacheRoot(context), "image");
    }

    public static String getAudioCacheDir(Context context) {
        return dir(cacheRoot(context), "audio");
    }

    public static String getVideoCacheDir(Context context) {
        return dir(cacheRoot(context), "video");
    }

    public static String getTempDir(Context context) {
        return dir(cacheRoot(context), "temp");
    }

    public static String getWebCacheDir(Context context) {
        return dir(cacheRoot(context), "webcache");
    }

    // downloaded apks
    public static String getDownloadDir(Context context) {
        // Uses the files directory rather than the cache, which the system may trim, with the same
        // fallback to internal storage.
        File root = context.getExternalFilesDir(null);
        return dir(root != null ? root : context.getFilesDir(), "download");
    }
}
