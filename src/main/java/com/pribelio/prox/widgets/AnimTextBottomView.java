/*
 * Inflates a bottom toolbar with a back button and six text-styling tabs (color, shadow, label,
 * spacing, font, animation) and keeps one tab highlighted. All the wiring happens in
 * setOnClickListener. It looks up the icon and label views, then gives each button a handler that
 * forwards the click to the supplied listener and moves the highlight. It also selects the color
 * tab to start. That call must come before anything that uses the looked-up fields, since they
 * stay null until then.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AnimTextBottomView extends FrameLayout {
    public AnimTextBottomView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Resets all six tabs to the unselected look: the outlined icon and grey 0xffeeeeee text. Each
     * tab handler calls this before marking its own tab.
     */
    private void hideButtonSelects() {
        imgColor.setImageResource(R.mipmap.img_text_color_no);
        imgShadow.setImageResource(R.mipmap.img_text_shadow_no);
        imgLabel.setImageResource(R.mipmap.img_text_label_no);
        imgSpacing.setImageResource(R.mipmap.img_text_spscing_no);
        imgFont.setImageResource(R.mipmap.img_text_font_no);
        imgAnim.setImageResource(R.mipmap.img_text_anim_no);

        txtColor.setTextColor(0xffeeeeee);
        txtShadow.setTextColor(0xffeeeeee);
        txtLabel.setTextColor(0xffeeeeee);
        txtSpacing.setTextColor(0xffeeeeee);
        txtFont.setTextColor(0xffeeeeee);
        txtAnim.setTextColor(0xffeeeeee);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anim_text_bottom, this, true);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The listener is also set on the view itself. Each inner handler calls it directly with
        // the clicked button, so it must not be null.
        super.setOnClickListener(listener);

        findViewById(R.id.bottom_back).setOnClickListener(v -> listener.onClick(v));

        // The views are looked up here rather than at inflation, so calling this method again
        // finds the same views and replaces every handler.
        imgColor=findViewById(R.id.img_text_color);
        imgShadow=findViewById(R.id.img_text_shadow);
        imgLabel=findViewById(R.id.img_text_label);
        imgSpacing=findViewById(R.id.img_text_spacing);
        imgFont=findViewById(R.id.img_text_font);
        imgAnim=findViewById(R.id.img_text_anim);

        txtColor=findViewById(R.id.txt_text_color);
        txtShadow=findViewById(R.id.txt_text_shadow);
        txtLabel=findViewById(R.id.txt_text_label);
        txtSpacing=findViewById(R.id.txt_text_spacing);
        txtFont=findViewById(R.id.txt_text_font);
        txtAnim=findViewById(R.id.txt_text_anim);

        // Every tab handler follows the same pattern: forward the click, clear all tabs, then show
        // this tab's filled icon and blue 0xff3290ff text.
        findViewById(R.id.btn_text_color).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgColor.setImageResource(R.mipmap.img_text_color);
            txtColor.setTextColor(0xff3290ff);
        });

        findViewById(R.id.btn_text_shadow).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgShadow.setImageResource(R.mipmap.img_text_shadow);
            txtShadow.setTextColor(0xff3290ff);
        });

        findViewById(R.id.btn_text_label).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgLabel.setImageResource(R.mipmap.img_text_label);
            txtLabel.setTextColor(0xff3290ff);
        });

        findViewById(R.id.btn_text_spacing).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgSpacing.setImageResource(R.mipmap.img_text_spacing);
            txtSpacing.setTextColor(0xff3290ff);
        });

        findViewById(R.id.btn_text_font).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgFont.setImageResource(R.mipmap.img_text_font);
            txtFont.setTextColor(0xff3290ff);
        });

        findViewById(R.id.btn_text_anim).setOnClickListener(v -> {
            listener.onClick(v);
            hideButtonSelects();
            imgAnim.setImageResource(R.mipmap.img_text_anim);
            txtAnim.setTextColor(0xff3290ff);
        });

        // The color tab starts selected each time listeners are attached.
        hideButtonSelects();
        imgColor.setImageResource(R.mipmap.img_text_color);
        txtColor.setTextColor(0xff3290ff);

        View layout_text_view=findViewById(R.id.layout);
        // The inner layout gets a fixed width, ScreenInfoUtil.dip2px(…, 50) less than ScreenInfoUtil.screenWidth, which replaces its
        // XML width. Its height matches the parent.
        int  txtanimWidth= ScreenInfoUtil.screenWidth(getContext()) - ScreenInfoUtil.dip2px(getContext(),50);
        layout_text_view.setLayoutParams(new LayoutParams(txtanimWidth, LayoutParams.MATCH_PARENT));

    }

    /**
     * Icon and label views of the six tabs, in matching order; they stay null until
     * setOnClickListener runs.
     */
    private ImageView imgColor;
    private ImageView imgShadow;
    private ImageView imgLabel;
    private ImageView imgSpacing;
    private ImageView imgFont;
    private ImageView imgAnim;

    private TextView txtColor;
    private TextView txtShadow;
    private TextView txtLabel;
    private TextView txtSpacing;
    private TextView txtFont;
    private TextView txtAnim;

    public AnimTextBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
}
