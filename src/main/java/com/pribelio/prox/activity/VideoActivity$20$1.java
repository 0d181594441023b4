package com.pribelio.prox.activity;

import mobi.alriro.lib.rate.RateDialog;

/** Shows the rate dialog inside VideoActivity$20; its feedback choice runs VideoActivity$20$1$1. */
class VideoActivity$20$1 implements Runnable {
    final VideoActivity$20 this$1;

    VideoActivity$20$1(VideoActivity$20 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        new RateDialog(this$1.this$0, new VideoActivity$20$1$1(this)).show();
    }
}
