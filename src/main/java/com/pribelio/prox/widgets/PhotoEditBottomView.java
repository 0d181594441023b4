/*
 * Bottom bar of photo edit actions placed in a horizontal scroll view. iniView inflates
 * view_photo_edit and sizes the bar wider than the screen so it scrolls, except on very narrow
 * screens. setOnClickListener sends one listener to the panel and to all eight action and hide
 * buttons, so callers tell actions apart by view id.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 *   图片编辑底部栏
 */

public class PhotoEditBottomView extends FrameLayout {
    private static boolean isScroll = true;

    private int buttonWidth;
    private HorizontalScrollView bottomScroll;
    private Handler handler = new Handler();

    public PhotoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public PhotoEditBottomView(Context context, boolean isBottomBar) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_photo_edit, this, true);

        // Width for 5.5 buttons scaled up to 7. At 1080 px wide and density 3: (1080 - 180) / 5.5
        // * 7 = 1145 px.
        buttonWidth = (int)((ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dpToPx(getContext(), 60))/5.5f* 7f   );

        int width = ScreenInfoUtil.getScreenWidth(getContext());
        View bar = findViewById(R.id.edit_bar_layout);
        // True only for screens under 280dp, because (S - 60dp) * 7 / 5.5 < S means S < 280dp. In
        // that case the bar is the screen width less 50dp.
        if (width > buttonWidth) {
            width = ScreenInfoUtil.getScreenWidth(getContext()) - ScreenInfoUtil.dpToPx(getContext(), 50);
            bar.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            bar.setMinimumWidth(width);
        } else {
            bar.setLayoutParams(new FrameLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            bar.setMinimumWidth(buttonWidth);
        }

        bottomScroll = findViewById(R.id.edit_bar_scroll);

        setTextFace(R.id.txt_edit_copy);
        setTextFace(R.id.txt_edit_anim);
        setTextFace(R.id.txt_edit_time);
        setTextFace(R.id.txt_edit_flip);
        setTextFace(R.id.txt_edit_mirror);
        setTextFace(R.id.txt_edit_filter);
        setTextFace(R.id.txt_edit_rotate);

        // A no-op listener makes the panel clickable, so taps on it do not reach views beneath. It
        // also gives every button a no-op listener until a caller sets one.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The panel gets the same listener as the buttons.
        super.setOnClickListener(l);
        findViewById(R.id.btn_hide).setOnClickListener(l);
        findViewById(R.id.btn_anim).setOnClickListener(l);
        findViewById(R.id.btn_time).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_flip).setOnClickListener(l);
        findViewById(R.id.btn_mirror).setOnClickListener(l);
        findViewById(R.id.btn_filter).setOnClickListener(l);
        findViewById(R.id.btn_rotate).setOnClickListener(l);
    }

    public void setTextFace(int id){
        TextView textView =findViewById(id);
    }
}
