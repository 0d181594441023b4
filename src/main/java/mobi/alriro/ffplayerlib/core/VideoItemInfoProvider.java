package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's videos from the media store, newest first. */
public class VideoItemInfoProvider {
    private final Context context;

    public VideoItemInfoProvider(Context context) {
        this.context = context;
    }

    /** Videos whose file is still there; an empty list when none can be read. */
    public List<VideoItemInfo> queryVideos() {
        List<VideoItemInfo> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path != null && new File(path).isFile()) {
                    videos.add(new VideoItemInfo(cursor.getInt(0), path, cursor.getString(2), true));
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the list stays empty.
        }
        return videos;
    }
}
