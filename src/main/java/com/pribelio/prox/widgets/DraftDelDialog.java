/*
 * Follows the same pattern as DraftBadDialog, using the dialog_draft_del layout and adding a
 * reminder text, but it applies no font. Views are found in onCreate, which runs when the dialog
 * is created or shown, so the setters here must be called after that.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.prox.R;

public class DraftDelDialog extends Dialog {
    private TextView exitReminderText,txt_exit_title;
    private TextView txt_exit_cancel,txt_exit_ok;
    private FrameLayout btn_exit_ok, btn_exit_cancel;

    public DraftDelDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_draft_del);
        exitReminderText = findViewById(R.id.txt_exit_reminder);
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);
    }

    /**
     * One listener serves both buttons; the caller checks the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }

    /**
     * Sets the body text in txt_exit_reminder, separate from the title set below.
     */
    public void setReminderContext(String text) {
        exitReminderText.setText(text);
    }
    public void setTitleContext(String text) {
        txt_exit_title.setText(text);
    }
}
