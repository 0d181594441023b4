/*
 * Edits a text sticker's fill color, size and opacity. newInstance stores the collaborators, and
 * onCreateView inflates the layout. Given a sticker, initView loads the sticker's values into the
 * palette and two seek bars before attaching the bar handlers. Each change writes to the sticker,
 * refreshes the labels through updateText and calls listener to redraw. Color changes also tell
 * selectListener, under position, whether the color differs from palette entry 9.
 */
package com.pribelio.prox.widgets.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;
import com.pribelio.prox.widgets.text.ColorItemHeadView;
import com.pribelio.prox.widgets.text.TextColorSelectView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TextFragment extends Fragment {
    private ColorItemHeadView.OnItemValumeChangeSelectListener selectListener;
    private AnimTextStyleView.AnimTextStyleListener listener;
    private TextColorSelectView colorSelectView;
    private SeekBar seekBar;
    private SeekBar alphaBar;
    private AnimTextSticker textSticker;
    private TextView opacityText;
    private TextView sizeText;
    private int position;
    private int minTextSize;

    private void initView(View view) {
        colorSelectView =  view.findViewById(R.id.view_color_select);
        // Starts at entry 0. The matching loop further down moves the selection to the sticker's
        // color when a palette entry equals it.
        colorSelectView.setSelectPos(0);
        seekBar = view.findViewById(R.id.text_size_bar);
        alphaBar = view.findViewById(R.id.text_alpha_bar);
        sizeText = view.findViewById(R.id.txt_font_size_number);
        opacityText = view.findViewById(R.id.txt_alpha_size_number);
        sizeText.setTypeface(VlogUApplication.ThemeFont);
        opacityText.setTypeface(VlogUApplication.ThemeFont);
        TextView textViewSize = view.findViewById(R.id.txt_font_size);
        textViewSize.setTypeface(VlogUApplication.ThemeFont);
        TextView textViewOpa = view.findViewById(R.id.txt_alpha_size);
        textViewOpa.setTypeface(VlogUApplication.ThemeFont);

        // After storing the color, reselects the palette entry equal to it. It then reports false
        // to selectListener when the color equals entry 9 and true otherwise.
        colorSelectView.setListener(selectColor -> {
            if (textSticker != null) {
                textSticker.setTextColor(selectColor);
            }
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
            for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
                if (textSticker.getTextColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                    colorSelectView.setSelectPos(i);
                    break;
                }
            }
            if (textSticker.getTextColor() == Color.parseColor(TextColorSelectView.colorStrs[9])) {
                selectListener.onItemValumeChage(position,false);
            } else {
                selectListener.onItemValumeChage(position,true);
            }

        });
        // The size bar holds ten times the value above minTextSize, giving steps of a tenth. For
        // example, progress 35 passes 3.5 to ScreenInfoUtil.sp2px below.
        minTextSize = ScreenInfoUtil.sp2px(getContext(), 9f);
        // Reverses the size mapping by taking the stored size minus minTextSize through px2sp and
        // multiplying by ten. Because px2sp yields a whole number here, the bar is restored to a
        // multiple of ten.
        int highSize = ScreenInfoUtil.px2sp(getContext(), textSticker.getTextSize() - minTextSize) * 10;
        seekBar.setProgress(highSize);
        // Alpha progress is the sticker's text alpha, unchanged; updateText shows it as a percent
        // of 255.
        alphaBar.setProgress(textSticker.getTextAlpha());
        updateText();

        // Repeats the color matching and the entry 9 check from the palette handler, so the
        // initial state is reported before any user action.
        for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
            if (textSticker.getTextColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                colorSelectView.setSelectPos(i);
                break;
            }
        }
        if (textSticker.getTextColor() == Color.parseColor(TextColorSelectView.colorStrs[9])) {
            selectListener.onItemValumeChage(position,false);
        } else {
            selectListener.onItemValumeChage(position,true);
        }
        // Attached after the initial setProgress calls, so loading does not write the size back.
        // updateTextStyle is called on the sticker before listener is notified.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textSticker != null) {
                    textSticker.setTextSize(minTextSize + ScreenInfoUtil.sp2px(getContext(), seekBar.getProgress() / 10f));
                    textSticker.updateTextStyle();
                    updateText();
                }
                if (listener != null) {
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
        // Copies the alpha progress unchanged into the sticker's text alpha, then refreshes the
        // labels.
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSticker.setTextAlpha(seekBar.getProgress());
                updateText();

                if (listener != null) {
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

    public static TextFragment newInstance(AnimTextStyleView.AnimTextStyleListener listener,
                                           AnimTextSticker textSticker, int position, ColorItemHeadView.OnItemValumeChangeSelectListener selectListener) {
        TextFragment colorFragment = new TextFragment();
        colorFragment.listener = listener;
        colorFragment.position = position;
        colorFragment.textSticker = textSticker;
        colorFragment.selectListener = selectListener;
        return colorFragment;
    }
    private void updateText() {
        if (seekBar == null || alphaBar == null) return;
        // Integer division sets the size label, so progress 35 shows (35 + 100) / 10 = 13.
        String size = ((seekBar.getProgress() + 100) / 10) + "";
        sizeText.setText(size);
        // Same percent rule as the label panel: progress 255 shows 100% and progress 64 shows 25%.
        int precent = Math.round((float) alphaBar.getProgress() / 255f * 100);
        String percentStr = precent + "%";
        opacityText.setText(percentStr);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragmetn_text_color, container, false);
        // Without a sticker the layout is returned unwired, because initView reads the sticker's
        // size, alpha and color.
        if (textSticker == null) {
            return contentView;
        }
        initView(contentView);

        return contentView;
    }
}
