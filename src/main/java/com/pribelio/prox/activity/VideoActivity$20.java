package com.pribelio.prox.activity;

/** The editor's listener that offers the rate dialog; it holds the editor. */
class VideoActivity$20 {
    final VideoActivity this$0;

    VideoActivity$20(VideoActivity activity) {
        this$0 = activity;
    }
}
