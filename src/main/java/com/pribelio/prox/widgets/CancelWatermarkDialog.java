/*
 * Dialog built from the cancel-watermark layout, whose two buttons share one click listener, with
 * the app's TextFont applied to all four texts.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

public class CancelWatermarkDialog extends Dialog {

    private View.OnClickListener listener;

    public CancelWatermarkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_watermark);
        // The listener is read only here, so setOnClickListener must be called before the dialog
        // is first shown; a later call does not reach the buttons. Both buttons get the same
        // listener, which must tell them apart by view id.
        findViewById(R.id.txt_cancel_agree).setOnClickListener(listener);
        findViewById(R.id.txt_cancel_break).setOnClickListener(listener);

        ((TextView)findViewById(R.id.top_text)).setTypeface(VlogUApplication.TextFont);
        ((TextView)findViewById(R.id.text_content)).setTypeface(VlogUApplication.TextFont);
        ((TextView)findViewById(R.id.txt_cancel_agree)).setTypeface(VlogUApplication.TextFont);
        ((TextView)findViewById(R.id.txt_cancel_break)).setTypeface(VlogUApplication.TextFont);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
