/*
 * Edits how sticker text is laid out: two seek bars set the letter and line spacing, four arrow
 * buttons step the horizontal and vertical gravity, and three buttons set the text alignment.
 * iniView wires the buttons once. setTextSticker binds a sticker, loads its spacing into the bars,
 * and only then attaches the bar listeners. Spacing and alignment changes call the sticker's
 * updateTextStyle before the listener is notified, while the gravity buttons only set the gravity.
 * Because the button handlers use the sticker without a null check, setTextSticker has to come
 * first.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ColorItemSpacingView extends BaseLayout{

    private SeekBar wordBar;
    private AnimTextStyleView.AnimTextStyleListener listener;
    /**
     * Null until setTextSticker is called; only the seek bar handlers check for null.
     */
    private AnimTextSticker textSticker;
    private TextView wordText;
    private SeekBar lineBar;
    private View bgLeftButton;
    private View bgRightButton;
    private View bgTopButton;
    private View bgBottomButton;
    private View txtLeftButton;
    private View txtRightButton;
    private View txtCenterButton;
    private TextView lineText;

    public ColorItemSpacingView(Context context) {
        super(context);
        iniView();
    }

    public ColorItemSpacingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_item_spacing, this, true);
        // An empty click listener makes the panel clickable, so taps on empty space are consumed
        // here and do not pass through.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        wordBar = findViewById(R.id.shadow_word_padding_seek_bar);
        lineBar = findViewById(R.id.shadow_line_padding_seek_bar);

        ((TextView)findViewById(R.id.txt_spacing_word)).setTypeface(VlogUApplication.ThemeFont);
        ((TextView)findViewById(R.id.txt_spacing_line)).setTypeface(VlogUApplication.ThemeFont);
        lineText = findViewById(R.id.txt_spacing_line_number);
        wordText = findViewById(R.id.txt_spacing_word_number);
        lineText.setTypeface(VlogUApplication.ThemeFont);
        wordText.setTypeface(VlogUApplication.ThemeFont);

        // Each press moves the gravity one step towards the button's side
        bgLeftButton = findViewById(R.id.btn_bg_align_left);
        // The rotations of -90, 90 and 180 degrees turn the left, right and bottom buttons to face
        // their sides; the top button is not rotated.
        bgLeftButton.setRotation(-90f);
        bgLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from RIGHT to CENTER_HORIZONTAL, or from CENTER_HORIZONTAL to LEFT. At
                // LEFT, or any other value, gravity stays the same, so it takes two presses to go
                // from RIGHT to LEFT.
                if(textSticker.getHorTextGravity() == Gravity.RIGHT){
                    textSticker.setHorTextGravity(Gravity.CENTER_HORIZONTAL);
                }else if(textSticker.getHorTextGravity() == Gravity.CENTER_HORIZONTAL){
                    textSticker.setHorTextGravity(Gravity.LEFT);
                }
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        bgRightButton = findViewById(R.id.btn_bg_align_right);
        bgRightButton.setRotation(90f);
        bgRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button: LEFT goes to CENTER_HORIZONTAL, CENTER_HORIZONTAL goes
                // to RIGHT, and RIGHT stays as it is.
                if(textSticker.getHorTextGravity() == Gravity.LEFT){
                    textSticker.setHorTextGravity(Gravity.CENTER_HORIZONTAL);
                }else if(textSticker.getHorTextGravity() == Gravity.CENTER_HORIZONTAL){
                    textSticker.setHorTextGravity(Gravity.RIGHT);
                }
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        bgTopButton = findViewById(R.id.btn_bg_align_top);
        bgTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from BOTTOM to CENTER_VERTICAL, or from CENTER_VERTICAL to TOP; any other
                // value is left alone.
                if(textSticker.getVerTextGravity() == Gravity.BOTTOM){
                    textSticker.setVerTextGravity(Gravity.CENTER_VERTICAL);
                }else if(textSticker.getVerTextGravity() == Gravity.CENTER_VERTICAL){
                    textSticker.setVerTextGravity(Gravity.TOP);
                }
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        bgBottomButton = findViewById(R.id.btn_bg_align_bottom);
        bgBottomButton.setRotation(180f);
        bgBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from TOP to CENTER_VERTICAL, or from CENTER_VERTICAL to BOTTOM; any other
                // value is left alone.
                if(textSticker.getVerTextGravity() == Gravity.TOP){
                    textSticker.setVerTextGravity(Gravity.CENTER_VERTICAL);
                }else if(textSticker.getVerTextGravity() == Gravity.CENTER_VERTICAL){
                    textSticker.setVerTextGravity(Gravity.BOTTOM);
                }
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        txtLeftButton = findViewById(R.id.btn_text_align_left);
        txtLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
                // updateTextStyle is called after the alignment is set so the sticker applies the
                // new style, and then the three buttons are refreshed to match.
                textSticker.updateTextStyle();
                updateTxtAlignButton();
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        txtCenterButton = findViewById(R.id.btn_text_align_center);
        txtCenterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
                textSticker.updateTextStyle();
                updateTxtAlignButton();
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        txtRightButton = findViewById(R.id.btn_text_align_right);
        txtRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textSticker.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
                textSticker.updateTextStyle();
                updateTxtAlignButton();
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }
        });
    }

    private void updateTexts(){
        // Line spacing is shown as the raw progress in dp. Word spacing is shown as progress / 10
        // using integer division, so progress 25 shows "2" and the tenths are dropped.
        lineText.setText(lineBar.getProgress() + "");
        wordText.setText(wordBar.getProgress() / 10 + "");
    }

    private void updateTxtAlignButton(){
        // Exactly one of the three buttons is selected for LEFT, RIGHT or CENTER; any other
        // alignment leaves the states unchanged.
        if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.LEFT){
            txtLeftButton.setSelected(true);
            txtRightButton.setSelected(false);
            txtCenterButton.setSelected(false);
        }else if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.RIGHT){
            txtLeftButton.setSelected(false);
            txtRightButton.setSelected(true);
            txtCenterButton.setSelected(false);
        }else if(textSticker.getTextAlign() == TextDrawer.TEXTALIGN.CENTER){
            txtLeftButton.setSelected(false);
            txtRightButton.setSelected(false);
            txtCenterButton.setSelected(true);
        }
    }

    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener listener){
        this.listener = listener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;
        // Both listeners are removed before setProgress, so loading a sticker's values into the
        // bars does not write them back or notify the listener.
        wordBar.setOnSeekBarChangeListener(null);
        lineBar.setOnSeekBarChangeListener(null);
        // The word offset is scaled by 10 before ScreenInfoUtil.px2dip so the bar can step in tenths.
        // onProgressChanged divides by 10f on the way back, so progress 25 is passed to ScreenInfoUtil.dip2px as
        // 2.5f.
        wordBar.setProgress(ScreenInfoUtil.px2dip(getContext(), textSticker.getTextSpaceOffset() * 10));
        // Line spacing is converted from pixels to dp without scaling, so one step of progress
        // equals 1dp.
        lineBar.setProgress(ScreenInfoUtil.px2dip(getContext(), textSticker.getLineSpaceOffset()));
        // The labels are refreshed here by hand because the bar listeners that normally update
        // them are not attached yet.
        updateTexts();
        updateTxtAlignButton();
        wordBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(textSticker != null){
                    // Dividing by 10f keeps the fraction, and dip2px turns the dp value back into
                    // pixels for the sticker.
                    textSticker.setTextSpaceOffset(ScreenInfoUtil.dip2px(getContext(), seekBar.getProgress()/10f));
                    textSticker.updateTextStyle();
                }
                updateTexts();
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        lineBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(textSticker != null){
                    // Progress is used directly as dp; for example, progress 4 becomes 4dp in
                    // pixels.
                    textSticker.setLineSpaceOffset(ScreenInfoUtil.dip2px(getContext(), seekBar.getProgress()));
                    textSticker.updateTextStyle();
                }
                updateTexts();
                if(listener != null){
                    listener.onUpdateTextStyle();
                }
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
