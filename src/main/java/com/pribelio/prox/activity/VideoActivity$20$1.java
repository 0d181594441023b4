package com.pribelio.prox.activity;

/** The rate dialog's listener inside VideoActivity$20. */
class VideoActivity$20$1 {
    final VideoActivity$20 this$1;

    VideoActivity$20$1(VideoActivity$20 outer) {
        this$1 = outer;
    }
}
