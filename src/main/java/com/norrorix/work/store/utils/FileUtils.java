package com.norrorix.work.store.utils;

import java.io.File;

public class FileUtils {

    // bytes in the file or folder (recursively); 0 when it does not exist
    public static long getFolderSize(String path) {
        return size(new File(path));
    }

    private static long size(File file) {
        // listFiles is null for a plain file or a missing path. A missing path has length 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    // deletes the file, or the folder with everything in it
    public static void deleteFile(File file) {
        // Children go first, since only an empty folder can be deleted. Failed deletes are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
