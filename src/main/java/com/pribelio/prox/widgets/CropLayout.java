/*
 * Wraps the layout_crops_size layout in a FrameLayout and lets a caller give all six crop-size
 * buttons one click listener. Every constructor inflates the content, so the button lookups in
 * setOnClickListener find their views once construction returns.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.prox.R;

public class CropLayout extends FrameLayout {
    public CropLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With a null root the XML root's own layout attributes are dropped, and addView gives it
        // FrameLayout's default params instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_crops_size,null);
        addView(view);
    }


    /**
     * The listener goes to the six buttons rather than to this layout, so the caller tells them
     * apart by view id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_video_size_customize).setOnClickListener(l);
        findViewById(R.id.btn_video_size_original_size).setOnClickListener(l);
        findViewById(R.id.btn_video_size_1b1).setOnClickListener(l);
        findViewById(R.id.btn_video_size_4b5).setOnClickListener(l);
        findViewById(R.id.btn_video_size_16b9).setOnClickListener(l);
        findViewById(R.id.btn_video_size_9b16).setOnClickListener(l);

    }

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CropLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
