/*
 * Feedback callback that forwards startFeedback to the enclosing VideoActivity's toMailFeedback,
 * passing that activity as the argument.
 */
package com.pribelio.prox.activity;

import mobi.alriro.lib.rate.RateFeedbackListener;

class VideoActivity$20$1$1 implements RateFeedbackListener {
	final  VideoActivity$20$1  outer;
	VideoActivity$20$1$1(VideoActivity$20$1 o){
	    outer = o;
	}

	@Override
	public void startFeedback() {
	    outer.this$1.this$0.toMailFeedback(outer.this$1.this$0);
	}
}
