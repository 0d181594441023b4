/*
 * Shows a confirmation dialog for leaving, with a title, a reminder message and OK and cancel
 * buttons, all set in the application's dialog typeface. Views are looked up in onCreate, which
 * runs when the dialog is first created or shown. The listener and text setters therefore need
 * that to have happened first.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;
import com.pribelio.prox.application.VlogUApplication;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ExitDialog extends Dialog {
	private TextView txt_exit_title;
	private TextView txt_exit_ok;
	private TextView txt_exit_cancel;
	private TextView exitReminderText;
	private FrameLayout btn_exit_ok;
	private FrameLayout btn_exit_cancel;

	public ExitDialog(Context context) {
		super(context, R.style.dialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_exit);
		this.exitReminderText = ((TextView) findViewById(R.id.txt_exit_reminder));
		this.txt_exit_title = ((TextView) findViewById(R.id.txt_exit_title));
		this.txt_exit_cancel = ((TextView) findViewById(R.id.txt_exit_cancel));
		this.txt_exit_ok = ((TextView) findViewById(R.id.txt_exit_ok));
		this.btn_exit_ok = ((FrameLayout) findViewById(R.id.btn_exit_ok));
		this.btn_exit_cancel = ((FrameLayout) findViewById(R.id.btn_exit_cancel));
		this.exitReminderText.setTypeface(VlogUApplication.DialogFont);
		this.txt_exit_title.setTypeface(VlogUApplication.DialogFont);
		this.txt_exit_cancel.setTypeface(VlogUApplication.DialogFont);
		this.txt_exit_ok.setTypeface(VlogUApplication.DialogFont);

		// In the China configuration the title gets a fixed 200dp width and is centered in its
		// LinearLayout parent (gravity 17 is Gravity.CENTER).
		if (SysConfig.isChina) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ScreenInfoUtil.dip2px(getContext(), 200.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = 17;
			this.txt_exit_title.setLayoutParams(layoutParams);
		}
	}

	/**
	 * One listener serves both buttons, so it must tell them apart, for example by the clicked
	 * view's id, R.id.btn_exit_ok or R.id.btn_exit_cancel.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.btn_exit_ok.setOnClickListener(listener);
		this.btn_exit_cancel.setOnClickListener(listener);
	}

	public void setReminderContext(String text) {
		this.exitReminderText.setText(text);
	}

	public void setTitleContext(String text) {
		this.txt_exit_title.setText(text);
	}
}
