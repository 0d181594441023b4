/*
 * Edits the text shadow of an AnimTextSticker: a color grid sets the shadow color, a seek bar
 * picks the shadow direction, one button turns the shadow off and back on, and another toggles its
 * blur. setTextSticker has to be called before the buttons are used, because their handlers read
 * the sticker directly. Each change is written straight to the sticker and then reported through
 * the optional listener's onUpdateTextStyle. updateButtons rebuilds both buttons' selected states
 * and the grid's "none" flag from the sticker after a change.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ColorItemShadowView extends BaseLayout {

    private TextColorSelectView colorSelectView;
    private SeekBar directionBar;
    private View noneButton;
    private View lightButton;
    /**
     * Null until setTextSticker is called; the grid and seek bar handlers check for null before
     * using it.
     */
    private AnimTextSticker textSticker;
    private LinearLayout dotLayout;
    private AnimTextStyleView.AnimTextStyleListener listener;

    public ColorItemShadowView(Context context) {
        super(context);
        iniView();
    }

    public ColorItemShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    // One dot per direction bar step
    private void addDot() {
        int buttonSize = ScreenInfoUtil.dip2px(getContext(), 4f);
        // The loop bound is inclusive, so there is one dot for each progress value from 0 to max;
        // for example, max 7 gives 8 dots.
        for (int i = 0; i <= directionBar.getMax(); i++) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            ImageView button = new ImageView(getContext());
            button.setImageResource(R.drawable.shape_seekbar_font_size_dot);
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
            buttonParams.gravity = Gravity.CENTER;
            frameLayout.addView(button, buttonParams);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Giving every cell weight 1 with MATCH_PARENT spreads the dots evenly, so they line
            // up with the bar's steps.
            params.weight = 1;
            dotLayout.addView(frameLayout, params);
        }
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_shadow, this, true);
        // Setting any click listener makes the panel clickable, so taps on empty space are
        // consumed here and do not reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        colorSelectView = findViewById(R.id.view_color_select);
        directionBar = findViewById(R.id.shadow_direction_bar);
        noneButton = findViewById(R.id.btn_text_shadow_none);
        lightButton = findViewById(R.id.btn_text_shadow_light);
        dotLayout = findViewById(R.id.shadow_dot_ll);
        ((TextView) findViewById(R.id.txt_shadow_direction)).setTypeface(VlogUApplication.ThemeFont);

        noneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                    // Turning the shadow back on uses the bar's current position, with progress p
                    // mapped to the constant at ordinal p+1; for example, progress 2 gives
                    // values()[3], so the bar never selects the first constant.
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress() + 1]);
                    noneButton.setSelected(false);
                } else {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                    noneButton.setSelected(true);
                }
                // The grid is told whether the shadow is off so it can draw that state, and
                // invalidate makes it redraw.
                colorSelectView.setNoneSelect(noneButton.isSelected());
                colorSelectView.invalidate();
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });

        // A radius of 0.001 marks the shadow as not blurred
        lightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSticker.getRadiusShadow() == 0.001f) {
                    // Turns blur on with a radius of 2dp converted to pixels.
                    textSticker.setRadiusShadow(ScreenInfoUtil.dip2px(getContext(), 2f));
                    lightButton.setSelected(true);
                } else {
                    textSticker.setRadiusShadow(0.001f);
                    lightButton.setSelected(false);
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });

        colorSelectView.setSelectPos(9);
        colorSelectView.setListener(color -> {
            if (textSticker == null) {
                return;
            }
            textSticker.setShadowColor(color);
            // Picking a color while the shadow is off turns it back on in the bar's direction, so
            // the chosen color is shown.
            if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress() + 1]);
            }
            updateButtons();
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });
        // This must run after directionBar is found, because the dot count comes from its max.
        addDot();
    }

    private void updateButtons() {
        if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
            noneButton.setSelected(true);
        } else {
            noneButton.setSelected(false);
        }
        colorSelectView.setNoneSelect(noneButton.isSelected());
        colorSelectView.invalidate();
        if (textSticker.getRadiusShadow() == 0.001f) {
            lightButton.setSelected(false);
        } else {
            lightButton.setSelected(true);
        }
    }

    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;

        updateButtons();
        // The bar listener is removed before setProgress, so syncing the bar to a new sticker does
        // not write the direction back or notify the listener.
        directionBar.setOnSeekBarChangeListener(null);

        if (textSticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE) {
            // This reverses the +1 mapping used by the handlers. When the shadow is off, the bar
            // keeps its previous position.
            directionBar.setProgress(textSticker.getShadowAlign().ordinal() - 1);
        }
        // Compares the shadow color with each palette entry and selects the first match; if
        // nothing matches, the grid's previous selection stays.
        for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
            if (textSticker.getShadowColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                colorSelectView.setSelectPos(i);
                break;
            }
        }

        directionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textSticker != null) {
                    TextDrawer.SHADOWALIGN shadowalign = TextDrawer.SHADOWALIGN.values()[seekBar.getProgress() + 1];
                    textSticker.setPaintShadowLayer(shadowalign);
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
                // Moving the bar always sets a direction, so this clears the "none" state on the
                // button and the grid.
                updateButtons();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
