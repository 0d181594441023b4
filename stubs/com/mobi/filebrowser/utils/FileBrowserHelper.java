package com.mobi.filebrowser.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

/**
 * Stand-in for the maker's file-browser library (not served): lets the user pick the save folder
 * with the system's folder picker, and keeps the choice in PlayerConstants and the
 * select_folder_save_* preferences that the application reads at start.
 */
public class FileBrowserHelper {
    public static final int REQUEST_CODE_SELECT_FOLDER = 0x4642;
    private static FileBrowserHelper instance;

    public static synchronized FileBrowserHelper getInstance() {
        if (instance == null) {
            instance = new FileBrowserHelper();
        }
        return instance;
    }

    public void selectSaveFolder(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_SELECT_FOLDER);
    }

    /** Takes only its own request; any other result is left to the caller. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SELECT_FOLDER || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        String[] paths = toPaths(data.getData());
        if (paths == null || !StorageUtils.isPathAvailable(activity, paths[0], paths[1])) {
            return;
        }
        PlayerConstants.saveRootPath = paths[0];
        PlayerConstants.saveFolderPath = paths[1];
        PreferencesUtil.putString(activity, "select_folder_save_prefs_name", "select_folder_save_key", paths[1]);
        PreferencesUtil.putString(activity, "select_folder_save_root_path", "select_folder_save_root_path_key", paths[0]);
    }

    /** The volume root and the folder of an external-storage tree uri ("primary:Movies"). */
    private static String[] toPaths(Uri treeUri) {
        String id;
        try {
            id = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = id.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String volume = id.substring(0, colon);
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        String relative = id.substring(colon + 1);
        return new String[]{root, relative.isEmpty() ? root : new File(root, relative).getAbsolutePath()};
    }
}
