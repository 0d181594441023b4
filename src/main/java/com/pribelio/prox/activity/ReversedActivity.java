package com.pribelio.prox.activity;

import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.tools.SoftwareReverseRecorder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

/** Reverses one whole video and sends it to export. */
public class ReversedActivity extends VideoToolActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reversed;
    }

    @Override
    protected int getCodingType() {
        return ShareActivity.CODING_TYPE_REVERSE;
    }

    /**
     * Marked as ReverseDialog.prepare does, the video is reversed into a copy that then plays in its
     * place, as a reversed clip in the editor does, and is written as it plays. Should the copy fail,
     * the mark stays and the export writes the video backwards itself.
     */
    @Override
    protected void onLoaded() {
        showProcessDialog();
        videoProject.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);
        videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
        VideoSource forwards = videoPart.getVideoSource();
        new SoftwareReverseRecorder(videoProject, videoPart, null).startRecord(new RecordListener() {
            @Override
            public void start() {
            }

            @Override
            public void codingProgress(int progress) {
            }

            @Override
            public void stop() {
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                SeekableVideoSource reversed = new SeekableVideoSource();
                reversed.setPath(videoProject.getReverseVideoPath());
                videoPart.replaceVideoSource(reversed);
                videoPart.setFrameRange(0, reversed.getFrameNumber());
                forwards.release();
                videoProject.refresh();
                playView.playBack();
                dismissProcessDialog();
            }

            @Override
            public void onError() {
                dismissProcessDialog();
            }
        });
    }
}
