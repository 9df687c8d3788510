/*
 * Reads jpeg and png images from the device's media index. queryImageCursor runs the query with
 * the newest images first. readImages groups the cursor's rows by parent folder behind a leading
 * take-photo entry. queryImages walks a fresh cursor and keeps only the files that sit directly in
 * the chosen folder.
 */
package com.norrorix.work.store.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norrorix.work.store.R;
import com.norrorix.work.store.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通过 MediaStore 读取设备上的图片
 */
public class ImageRepository {

    private static ImageRepository instance;

    /**
     * The instance is created on first use, and the method is synchronized so two threads cannot
     * create two instances.
     */
    public static synchronized ImageRepository getInstance() {
        if (instance == null) {
            instance = new ImageRepository();
        }
        return instance;
    }

    /**
     * dirPath 下（"" 为全部）的 jpeg/png 图片，列：路径、修改时间（秒），新的在前
     */
    public Cursor queryImageCursor(Context context, String dirPath) {
        // The LIKE pattern dirPath + "/%" also matches files in subfolders, which is why
        // queryImages checks the exact parent; sorting by modified time descending puts the newest
        // images first.
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED},
                MediaStore.Images.Media.DATA + " LIKE ? AND " + MediaStore.Images.Media.MIME_TYPE + " IN (?, ?)",
                new String[]{dirPath + "/%", "image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    /**
     * 按文件夹分类：第一项是拍照入口（无文件、无目录），其后每个文件夹以最新的图片作封面
     */
    public ArrayList<ImageInfo> readImages(Context context, Cursor cursor) {
        ArrayList<ImageInfo> folders = new ArrayList<ImageInfo>();
        ImageInfo camera = new ImageInfo();
        camera.mFolderName = context.getString(R.string.jm_view_take_photo_str);
        folders.add(camera);
        // The content resolver can return null, and in that case only the take-photo entry is
        // returned.
        if (cursor == null) {
            return folders;
        }
        HashMap<String, ImageInfo> byDir = new HashMap<String, ImageInfo>();
        // Rewinds the cursor so one that was read before is walked from its first row; the cursor
        // is left open for the caller to close.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(0));
            File dir = file.getParentFile();
            if (dir == null) {
                continue;
            }
            // Rows come newest first, so the first file seen in a folder becomes that folder's
            // cover.
            ImageInfo folder = byDir.get(dir.getPath());
            if (folder == null) {
                folder = new ImageInfo();
                folder.mDirPath = dir.getPath();
                folder.mFolderName = dir.getName();
                folder.mFilePath = file.getPath();
                byDir.put(folder.mDirPath, folder);
                folders.add(folder);
            }
            // The count grows for every row, including the row that created the folder.
            folder.mFileCounts++;
        }
        return folders;
    }

    /**
     * 文件夹 dirPath 中的图片，新的在前；mAddTime 为日期（分组用）。filePath（如刚拍的照片）
     * 尚未入库时放在最前
     */
    public ArrayList<ImageInfo> queryImages(Context context, String dirPath, String filePath) {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        boolean hasFile = false;
        Cursor cursor = queryImageCursor(context, dirPath);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // Files in subfolders that matched the LIKE pattern are dropped here, unless all
                // images were asked for.
                if (dirPath.isEmpty() || dirPath.equals(file.getParent())) {
                    // DATE_MODIFIED is in seconds; multiplying by 1000 gives the milliseconds that
                    // createImage and DateUtils expect.
                    images.add(createImage(file, cursor.getLong(1) * 1000));
                    // Records whether the given file already came from the index, so it is not
                    // added twice.
                    hasFile |= file.getPath().equals(filePath);
                }
            }
            cursor.close();
        }
        // A file that is on disk but not yet indexed is put first, with its own modification time,
        // which is already in milliseconds.
        if (filePath != null && !hasFile && new File(filePath).isFile()) {
            images.add(0, createImage(new File(filePath), new File(filePath).lastModified()));
        }
        return images;
    }

    private ImageInfo createImage(File file, long lastModified) {
        ImageInfo image = new ImageInfo();
        image.mFilePath = file.getPath();
        image.mFileName = file.getName();
        image.mDirPath = file.getParent();
        image.mLastModified = lastModified;
        // The "yyyy-MM-dd" date lets images from the same day be grouped together.
        image.mAddTime = DateUtils.getDateAndWeek(lastModified).get("date");
        return image;
    }
}
