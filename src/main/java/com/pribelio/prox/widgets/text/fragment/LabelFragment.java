/*
 * Edits the background label behind a text sticker: its color, opacity and corner radius.
 * newInstance stores the collaborators, and onCreateView inflates the layout; given a sticker,
 * initView loads the sticker's values into the palette and the two seek bars, then attaches
 * handlers. The code treats a background color of 0 as off: the none button switches between 0 and
 * the palette's current color. Every change refreshes the none button, the palette's none mark,
 * the on state sent to selectListener and the labels from updateText. Every change also calls
 * listener so the style is redrawn.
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

public class LabelFragment extends Fragment {
    private View noneButton;

    private AnimTextStyleView.AnimTextStyleListener listener;
    private TextColorSelectView colorSelectView;
    private AnimTextSticker textSticker;
    private SeekBar seekBar;
    private SeekBar seekRoundBar;
    private ColorItemHeadView.OnItemValumeChangeSelectListener selectListener;
    private TextView radiusText,opacityText;
    private int position;

    private void initView(View view) {
        seekBar = view.findViewById(R.id.text_bg_alpha_bar);
        seekRoundBar = view.findViewById(R.id.text_bg_round_bar);
        TextView textViewRound = view.findViewById(R.id.txt_bg_alpha_size);
        textViewRound.setTypeface(VlogUApplication.ThemeFont);
        TextView textViewOpa = view.findViewById(R.id.txt_bg_round_size);
        textViewOpa.setTypeface(VlogUApplication.ThemeFont);
        radiusText = view.findViewById(R.id.txt_bg_round_number);
        opacityText = view.findViewById(R.id.txt_bg_alpha_number);
        radiusText.setTypeface(VlogUApplication.ThemeFont);
        opacityText.setTypeface(VlogUApplication.ThemeFont);
        colorSelectView =  view.findViewById(R.id.view_color_select);
        colorSelectView.setSelectPos(9);//第一次进来默认的第9个索引颜色
        noneButton = view.findViewById(R.id.btn_text_bg_none);
        // If the background is off (color 0), it takes the palette's current color; otherwise it
        // is set to 0.
        noneButton.setOnClickListener(v -> {
            if (textSticker != null) {
                if (textSticker.getBgColor() == 0) {
                    textSticker.setBgColor(colorSelectView.getNowColor());

                } else {
                    textSticker.setBgColor(0);

                }

                updateNoneButton();
            }
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });

        // Choosing a color makes it the background, which also turns the background on when it was
        // 0.
        colorSelectView.setListener(selectColor -> {
            if (textSticker != null) {
                textSticker.setBgColor(selectColor);
            }
            updateNoneButton();
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });
        // Selects the palette entry that matches the current background color, then marks the
        // palette as none when that color is 0.
        boolean noneSelect = false;
        for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
            if (textSticker.getBgColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                colorSelectView.setSelectPos(i);
                break;
            }
        }
        if (textSticker.getBgColor() == 0) {
            noneSelect = true;
        }
        colorSelectView.setNoneSelect(noneSelect);
        updateNoneButton();
        // The radius stored in the sticker goes through ScreenInfoUtil.px2dip for the bar, and the
        // handler sends the bar value back through dip2px. The bar and the radius label therefore
        // show the converted value, not the stored one.
        seekBar.setProgress(textSticker.getBgAlpha());
        seekRoundBar.setProgress(ScreenInfoUtil.px2dip(getContext(), textSticker.getBgRound()));
        updateText();
        // Handlers are attached only after the initial setProgress calls, so loading the sticker's
        // values neither writes them back nor triggers a redraw. Alpha progress is copied
        // unchanged into the background alpha.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSticker.setBgAlpha(seekBar.getProgress());
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
                updateText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekRoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSticker.setBgRound(ScreenInfoUtil.dip2px(getContext(), seekBar.getProgress()));
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
                updateText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public static LabelFragment newInstance(AnimTextStyleView.AnimTextStyleListener listener,
                                            AnimTextSticker textSticker, int position, ColorItemHeadView.OnItemValumeChangeSelectListener selectListener) {
        LabelFragment colorFragment = new LabelFragment();
        colorFragment.listener = listener;
        colorFragment.textSticker = textSticker;
        colorFragment.position = position;
        colorFragment.selectListener = selectListener;
        return colorFragment;
    }

    /**
     * Selects the none button while the background is on (color not 0) and gives the palette the
     * opposite none state. It reports the on state to selectListener under position.
     */
    private void updateNoneButton() {
        if (textSticker.getBgColor() == 0) {
            noneButton.setSelected(false);
        } else {
            noneButton.setSelected(true);
        }
        colorSelectView.setNoneSelect(!noneButton.isSelected());
        selectListener.onItemValumeChage(position, noneButton.isSelected());
        colorSelectView.invalidate();
    }
    private void updateText() {
        // Returns early when either bar has not been looked up yet.
        if (seekBar == null || seekRoundBar == null) return;
        String round = seekRoundBar.getProgress() + "";
        radiusText.setText(round);
        // Opacity is shown as a percent of 255. For example, progress 128 gives 128 / 255 * 100 =
        // 50.2, which rounds to 50%.
        int precent = Math.round((float) seekBar.getProgress() / 255f * 100);
        String percentStr = precent + "%";
        opacityText.setText(percentStr);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_color_item_bg, container, false);
        // Without a sticker the layout is returned unwired, because initView dereferences the
        // sticker.
        if (textSticker == null) {
            return contentView;
        }
        initView(contentView);

        return contentView;
    }
}
