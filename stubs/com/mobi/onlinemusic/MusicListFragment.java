package com.mobi.onlinemusic;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobi.onlinemusic.utils.MusicSysConfig;
import com.mobi.onlinemusic.view.PlayMusicControllerNewView;
import com.pribelio.prox.R;
import com.pribelio.prox.resources.MusicManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Stand-in for the maker's music library (not served): one page of music. A tap chooses a track
 * and previews it; the range bar under the list trims its two ends.
 */
public class MusicListFragment extends Fragment {
    /** ONLINE needs the maker's server, which isn't there: it shows the bundled music and says so. */
    public enum MusicType {
        ASSETS, NATIVE, ONLINE
    }

    public interface StartPlayListener {
        void onStartPlay(MusicListFragment fragment);

        void onSelectMusicRes(MusicRes musicRes);

        /** In milliseconds. */
        void onMusicTime(long startTime, long endTime);
    }

    private MusicType musicType = MusicType.ASSETS;
    private StartPlayListener startPlayListener;
    private final List<MusicRes> musicList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<MusicRes> adapter;
    private View trimLayout;
    private TextView timeText;
    private PlayMusicControllerNewView controller;
    private MediaPlayer player;
    private MusicRes current;
    private long startTime;
    private long endTime;

    /** Moves the play bar; the preview stops at the window's end. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            int position = player.getCurrentPosition();
            if (!player.isPlaying() || position >= endTime) {
                stop();
                return;
            }
            controller.setPlayProgress((float) position / current.getMusicTotalTime());
            handler.postDelayed(this, 50);
        }
    };

    public void setMusicType(MusicType musicType) {
        this.musicType = musicType;
    }

    public void setStartPlayListener(StartPlayListener startPlayListener) {
        this.startPlayListener = startPlayListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        view.findViewById(R.id.txt_music_offline).setVisibility(musicType == MusicType.ONLINE ? View.VISIBLE : View.GONE);
        trimLayout = view.findViewById(R.id.layout_music_trim);
        timeText = view.findViewById(R.id.txt_music_time);
        timeText.setTypeface(MusicSysConfig.TimeFont);
        controller = view.findViewById(R.id.music_controller);
        controller.setOnThumbMoveListener((start, end) -> {
            startTime = (long) (start * current.getMusicTotalTime());
            endTime = (long) (end * current.getMusicTotalTime());
            showTime();
            play();
        });
        loadMusic();
        adapter = new ArrayAdapter<MusicRes>(requireContext(), R.layout.item_music, musicList) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = inflater.inflate(R.layout.item_music, parent, false);
                }
                MusicRes res = getItem(position);
                TextView name = row.findViewById(R.id.txt_music_name);
                name.setText(res.getMusicName());
                name.setTypeface(MusicSysConfig.TextFont);
                String author = res.getMusicAuthor() == null ? "" : res.getMusicAuthor() + "  ";
                ((TextView) row.findViewById(R.id.txt_music_info)).setText(author + time(res.getMusicTotalTime()));
                row.setBackgroundColor(res == current ? 0x33ffffff : 0);
                return row;
            }
        };
        ListView list = view.findViewById(R.id.list_music);
        list.setEmptyView(view.findViewById(R.id.txt_music_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> select(musicList.get(position)));
        return view;
    }

    /** The bundled tracks, or the device's music from MediaStore (none without the permission). */
    private void loadMusic() {
        musicList.clear();
        if (musicType != MusicType.NATIVE) {
            musicList.addAll(MusicManager.getInstance().getResList());
            return;
        }
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"}, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                MusicRes res = new MusicRes();
                res.setName(cursor.getString(0));
                res.setMusicName(cursor.getString(0));
                res.setMusicAuthor(cursor.getString(1));
                res.setMusicNativePath(cursor.getString(2));
                res.setMusicTotalTime(cursor.getInt(3));
                musicList.add(res);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Chooses the whole track, tells the listener and starts the preview. */
    private void select(MusicRes res) {
        current = res;
        startTime = 0;
        endTime = res.getMusicTotalTime();
        if (musicType != MusicType.NATIVE) {
            copyToNativePath(res);
        }
        adapter.notifyDataSetChanged();
        trimLayout.setVisibility(View.VISIBLE);
        controller.reset();
        if (startPlayListener != null) {
            startPlayListener.onSelectMusicRes(res);
        }
        showTime();
        play();
    }

    private void showTime() {
        timeText.setText(time(startTime) + " - " + time(endTime));
        if (startPlayListener != null) {
            startPlayListener.onMusicTime(startTime, endTime);
        }
    }

    private static String time(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** The editor reads music from a file: a bundled track is copied once to its native path. */
    private void copyToNativePath(MusicRes res) {
        File file = new File(res.getMusicNativePath());
        File part = new File(file.getPath() + ".part");
        if (file.exists() || !(file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            return;
        }
        try (InputStream in = requireContext().getAssets().open(res.getMusicAssetsPath());
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        part.renameTo(file);
    }

    /** Plays the chosen window from its start; the other page hears of it through onStartPlay. */
    private void play() {
        stop();
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(this);
        }
        player = new MediaPlayer();
        try {
            if (musicType == MusicType.NATIVE) {
                player.setDataSource(current.getMusicNativePath());
            } else {
                try (AssetFileDescriptor fd = requireContext().getAssets().openFd(current.getMusicAssetsPath())) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            player.prepare();
            player.seekTo((int) startTime);
            player.start();
            handler.post(progress);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stop();
        }
    }

    /** Stops the preview. */
    public void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }
}
