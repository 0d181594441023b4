package com.pribelio.prox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.framgent.FindVideoFragment;
import com.pribelio.prox.view.VideoPlayView;

import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A tool for one whole video: loads the video the picker stored, previews it, and on export hands
 * the project to ShareActivity with the tool's coding type, then finishes.
 */
public abstract class VideoToolActivity extends FragmentActivityTemplate {
    private final Handler handler = new Handler();
    protected VideoProject videoProject;
    protected VideoPart videoPart;
    protected VideoPlayView playView;
    private VideoItemInfo info;
    private boolean isCreate = true;
    private boolean exported;

    protected abstract int getLayoutId();

    /** ShareActivity's coding_type_key for this tool. */
    protected abstract int getCodingType();

    /** On the main thread, once the video plays in the preview. */
    protected void onLoaded() {
    }

    /** The tool's last changes to the project before ShareActivity writes it. */
    protected void beforeExport() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = PreferencesUtil.get(this, "Tag", FindVideoFragment.ADD_ONE_VIDEO_INFO_KEY);
        if (json == null) {
            finish();
            return;
        }
        info = new Gson().fromJson(json, VideoItemInfo.class);
        setContentView(getLayoutId());
        playView = findViewById(R.id.video_play_view);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_export).setOnClickListener(v -> export());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate && info != null) {
            isCreate = false;
            showProcessDialog();
            runLoad();
        }
    }

    /** The picked video, as trimmed in the picker, as the project's one part, read off the main thread. */
    private void runLoad() {
        boolean high = ScreenInfoUtil.screenWidth(this) >= 1080;
        new Thread(() -> {
            SeekableVideoSource source = new SeekableVideoSource();
            source.setHighQuality(high);
            source.setPath(info.getPath());
            VideoPart part = info.newPart(source, source.getFrameNumber());
            VideoProject project = new VideoProject();
            project.addVideoPart(part);
            project.prepare();
            handler.post(() -> {
                if (isDestroyed()) {
                    source.release();
                    return;
                }
                dismissProcessDialog();
                videoProject = project;
                videoPart = part;
                playView.setVideoProject(project);
                onLoaded();
            });
        }).start();
    }

    private void export() {
        if (videoProject == null) {
            return;
        }
        playView.pause();
        beforeExport();
        // ShareActivity takes the project from this static field and releases its source.
        ShareActivity.videoProject = videoProject;
        exported = true;
        startActivity(new Intent(this, ShareActivity.class).putExtra(ShareActivity.CODING_TYPE_KEY, getCodingType()));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            playView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playView != null) {
            playView.release();
        }
        if (!exported && videoPart != null) {
            videoPart.getVideoSource().release();
        }
    }
}
