package com.mobi.filebrowser.utils;

import android.content.Context;

import java.io.File;

/** Stand-in for the maker's file-browser library (not served): whether a chosen folder is still there. */
public class StorageUtils {
    /** False when the folder, or the volume root it was chosen on, can no longer be reached. */
    public static boolean isPathAvailable(Context context, String rootPath, String folderPath) {
        if (folderPath == null || folderPath.isEmpty() || !new File(folderPath).isDirectory()) {
            return false;
        }
        return rootPath == null || rootPath.isEmpty() || new File(rootPath).isDirectory();
    }
}
