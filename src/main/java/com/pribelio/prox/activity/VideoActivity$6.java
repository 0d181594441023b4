/*
 * Click handler for the cancel-watermark dialog. Agreeing either shows a rewarded ad or removes
 * the watermark directly; the other button only closes the dialog.
 */
package com.pribelio.prox.activity;

import android.view.View;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.CancelWatermarkDialog;

class VideoActivity$6 implements View.OnClickListener {
	final VideoActivity activity ;
	final CancelWatermarkDialog dialog;
	

    VideoActivity$6(VideoActivity activity,CancelWatermarkDialog dialog){
	   this.activity = activity;
	   this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
	     if (v.getId() == R.id.txt_cancel_agree) {
              // When a rewarded handler exists, the ad is shown instead of cancelling here.
              // Without one, the watermark is cancelled on the play view at once.
              if (activity.rewardedHandler != null) {
                  activity.rewardedHandler.showCancelWatermarkRewardedAd();
              } else {
	              activity.playView.cancelWatermark();
              }
	          if (dialog != null && dialog.isShowing()) {
	        	     dialog.dismiss();
	          }
	      } else if (v.getId() == R.id.txt_cancel_break) {
	          dialog.dismiss();

	      }
	      // Runs for every click, including ids not checked above, so the dialog closes whenever
	      // it is still showing.
	      if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	      }
    }
}
