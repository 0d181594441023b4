package com.pribelio.prox.activity;

import mobi.alriro.lib.sysutillib.PreferencesUtil;

/**
 * The editor's listener for its return from a finished save: off the main thread it marks the rate
 * dialog as offered, so it is offered once, and has VideoActivity$20$1 show it on the main thread.
 */
class VideoActivity$20 implements Runnable {
    private static final String RATE_OFFERED_KEY = "rate_offered_key";
    final VideoActivity this$0;

    VideoActivity$20(VideoActivity activity) {
        this$0 = activity;
    }

    @Override
    public void run() {
        if (PreferencesUtil.getInt(this$0, "Tag", RATE_OFFERED_KEY) == 1) {
            return;
        }
        PreferencesUtil.putInt(this$0, "Tag", RATE_OFFERED_KEY, 1);
        this$0.runOnUiThread(new VideoActivity$20$1(this));
    }
}
