/*
 * Shows a styled dialog that recommends another app, with fixed images, a message and two buttons.
 * The open button launches that app's home activity by explicit package and class name and then
 * closes the dialog; cancel only closes it. All view setup happens in onCreate, so the views exist
 * only once the dialog is first shown.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import common.app.launch.util.AppLaunchUtil;

public class RecommendDialog extends Dialog {

    public RecommendDialog(Context context) {
        // Applies the app's own dialog style resource instead of the default Dialog theme.
        super(context, R.style.dialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_recommend);
        Button btnOpen = findViewById(R.id.btn_open);
        Button btnCancel = findViewById(R.id.btn_cancel);
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable; both clear the cancel button's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnCancel.setBackground(null);
        } else {
            btnCancel.setBackgroundDrawable(null);
        }
        TextView tx = findViewById(R.id.text);

        Button btOpen = findViewById(R.id.btn_open);
        Button btCancel = findViewById(R.id.btn_cancel);
        TextView text = findViewById(R.id.text);
        // One font object held by the application class styles both buttons and the message.
        btOpen.setTypeface(VlogUApplication.DialogFont);
        btCancel.setTypeface(VlogUApplication.DialogFont);
        text.setTypeface(VlogUApplication.DialogFont);

        View btnOpenBook = findViewById(R.id.btn_open);

        findViewById(R.id.root_layout).setBackgroundColor(Color.parseColor("#60DEE9"));
        ((ImageView) findViewById(R.id.logo_1)).setImageResource(R.mipmap.img_video_effect);
        ((ImageView) findViewById(R.id.logo_2)).setImageResource(R.mipmap.img_google_icon);
        btnOpen.setBackgroundResource(R.drawable.btn_mycollage_google_play);
        btnCancel.setTextColor(Color.parseColor("#C4C4C4"));
        tx.setText(R.string.recommend_mago);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the other app through AppLaunchUtil by its package and activity class,
                // then closes this dialog.
                AppLaunchUtil.launchApp(getContext(),"mobi.alriro.magovideo","mobi.alriro.magovideo.activity.HomeActivity");
                dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
