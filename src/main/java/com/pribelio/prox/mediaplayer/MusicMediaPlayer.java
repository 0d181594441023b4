package com.pribelio.prox.mediaplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Previews a sound from the assets. stop() frees the player; the next setCurrentMusicAsset and
 * start (or prepare) make a new one.
 */
public class MusicMediaPlayer {
    private final Context context;
    private MediaPlayer player;
    private String assetPath;
    private boolean prepared;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public MusicMediaPlayer(Context context) {
        this.context = context;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    public void setCurrentMusicAsset(String assetPath) {
        stop();
        this.assetPath = assetPath;
    }

    /** Opens the current asset synchronously; a sound that can't be opened leaves it unprepared. */
    public void prepare() {
        if (prepared || assetPath == null) {
            return;
        }
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetPath)) {
            player = new MediaPlayer();
            player.setOnCompletionListener(onCompletionListener);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stop();
        }
    }

    public void start() {
        prepare();
        if (prepared) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** In milliseconds; 0 while nothing is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
