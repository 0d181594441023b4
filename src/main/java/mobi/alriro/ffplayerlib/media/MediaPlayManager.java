package mobi.alriro.ffplayerlib.media;

import android.media.MediaPlayer;

import java.io.IOException;

/** The one media player of the app: plays one file at a time, from the start. */
public class MediaPlayManager {
    private static MediaPlayManager instance;
    private MediaPlayer player;

    public static synchronized MediaPlayManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayManager();
        }
        return instance;
    }

    /** Plays the file, in place of whatever played; false when it cannot be read. */
    public synchronized boolean play(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            return true;
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
