/*
 * Shows the dialog_hint layout as a dialog that closes by itself after timedelay milliseconds.
 * Calling dismiss by hand also clears the pending auto-close.
 */
package com.pribelio.prox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pribelio.prox.R;

public class HintDialog extends Dialog {

    private Context context;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * dialog.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public HintDialog(Context context,int timedelay) {
        super(context, R.style.dialog);
        this.context = context;
        View rootView = LayoutInflater.from(context).
                inflate(R.layout.dialog_hint, null);
        setContentView(rootView);

        // Close the hint automatically after the given delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HintDialog.this.dismiss();
                }
        },timedelay);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if ( handler != null ){
            // Clears every pending callback, so a dialog already closed by hand is not dismissed a
            // second time when the timer runs out.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
