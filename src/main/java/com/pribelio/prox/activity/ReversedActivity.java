package com.pribelio.prox.activity;

import com.pribelio.prox.R;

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

    /** Marked as ReverseDialog.prepare does, the project is written backwards. */
    @Override
    protected void beforeExport() {
        videoProject.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);
        videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
    }
}
