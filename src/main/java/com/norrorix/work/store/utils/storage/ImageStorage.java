/*
 * Provides the folder for the app's image files and writes bitmaps into it. The folder is the
 * external Pictures directory when available, otherwise an images folder in internal storage, and
 * is created whenever it is asked for.
 */
package com.norrorix.work.store.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's own image files (avatar and covers).
 */
public class ImageStorage {

    private static final ImageStorage instance = new ImageStorage();

    public static ImageStorage getInstance() {
        return instance;
    }

    // folder for the images, ending with a separator
    public String getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available, so internal
        // storage is the fallback.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        // The result of mkdirs is not checked; an existing folder is left as is.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public void saveBitmap(Bitmap bitmap, String dirPath, String fileName, int quality) {
        saveBitmap(bitmap, new File(dirPath, fileName), quality);
    }

    // PNG for a ".png" name, JPEG otherwise (quality 0-100; PNG ignores it)
    public void saveBitmap(Bitmap bitmap, File file, int quality) {
        // The check is case-sensitive, so a name ending in ".PNG" is written as JPEG.
        Bitmap.CompressFormat format = file.getName().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // Missing parent folders are created first; an existing file of that name is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            // Write errors are only printed, so the caller gets no indication of failure.
            e.printStackTrace();
        }
    }
}
