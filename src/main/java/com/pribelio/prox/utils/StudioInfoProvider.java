package com.pribelio.prox.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConstants;

/** The works saved by the app: the videos and MP3s in its save folder, newest first. */
public class StudioInfoProvider {
    private final Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    /** The chosen save folder, or the app folder on external storage. */
    private static File folder() {
        String chosen = PlayerConstants.saveFolderPath;
        if (chosen != null && !chosen.isEmpty()) {
            return new File(chosen);
        }
        return new File(Environment.getExternalStorageDirectory(), PlayerConstants.appFolderName);
    }

    public List<VideoItemInfo> getList() {
        List<VideoItemInfo> works = new ArrayList<>();
        File[] files = folder().listFiles((dir, name) -> name.endsWith(".mp4") || name.endsWith(".mp3"));
        if (files == null) {
            return works;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            works.add(new VideoItemInfo(i, file.getPath(), file.getName(), file.getName().endsWith(".mp4")));
        }
        return works;
    }

    /** Deletes the work's file and its media-store entry, in whichever table it was put. */
    public void deleteVideoItemInfo(VideoItemInfo info) {
        new File(info.getPath()).delete();
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{info.getPath()});
    }
}
