/*
 * Lets the user turn a text sticker's border on or off and pick its color from the shared palette.
 * newInstance stores the listener, sticker, position and select listener on the fragment.
 * onCreateView inflates the layout and, when a sticker was given, initView syncs the controls to
 * the sticker and wires their handlers. Each change writes to the sticker, refreshes the none
 * button and the palette, and reports the border's on state to selectListener under position. Each
 * change also calls listener so the text style is redrawn.
 */
package com.pribelio.prox.widgets.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.AnimTextStyleView;
import com.pribelio.prox.widgets.text.ColorItemHeadView;
import com.pribelio.prox.widgets.text.TextColorSelectView;

import mobi.alriro.animtext.AnimTextSticker;

public class BorderFragment extends Fragment {
    private View noneButton;
    private AnimTextStyleView.AnimTextStyleListener listener;
    private TextColorSelectView borderSelectView;
    private ColorItemHeadView.OnItemValumeChangeSelectListener selectListener;
    private AnimTextSticker textSticker;
    private int position;

    private void initView(View view) {
        borderSelectView = view.findViewById(R.id.view_border_select);
        noneButton = view.findViewById(R.id.btn_text_border_none);
        // Flips the border flag. The none button is shown selected, and the palette marked as
        // none, exactly when the border is off. selectListener receives the new on state.
        noneButton.setOnClickListener(v -> {
            if (textSticker != null) {
                textSticker.setUseBorder(!textSticker.isUseBorder());
                noneButton.setSelected(!textSticker.isUseBorder());
                borderSelectView.setNoneSelect(!textSticker.isUseBorder());
                borderSelectView.invalidate();
                selectListener.onItemValumeChage(position,textSticker.isUseBorder());
            }
            if (listener != null) {
                listener.onUpdateTextStyle();
            }

        });
        // Highlights the palette entry whose parsed color equals the sticker's border color. If no
        // entry matches, the palette keeps its own selection.
        for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
            if (textSticker.getBorderColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                borderSelectView.setSelectPos(i);
                break;
            }
        }
        // Brings the none button, the palette and the reported item state in line with the stored
        // border flag before any handler can run.
        noneButton.setSelected(!textSticker.isUseBorder());
        borderSelectView.setNoneSelect(!textSticker.isUseBorder());
        borderSelectView.invalidate();
        selectListener.onItemValumeChage(position,textSticker.isUseBorder());
        // Picking a color always turns the border on, including after the none button switched it
        // off. The color is written after the controls are refreshed.
        borderSelectView.setListener(selectColor -> {
            if (textSticker != null) {
                textSticker.setUseBorder(true);
                noneButton.setSelected(!textSticker.isUseBorder());
                borderSelectView.setNoneSelect(!textSticker.isUseBorder());
                borderSelectView.invalidate();
                textSticker.setBorderColor(selectColor);
            }
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
            selectListener.onItemValumeChage(position,textSticker.isUseBorder());
        });

    }

    /**
     * The collaborators are set directly on the instance rather than through an arguments Bundle,
     * so they exist only on the fragment built here. position identifies this item to
     * selectListener.
     */
    public static BorderFragment newInstance(AnimTextStyleView.AnimTextStyleListener listener,
                                             AnimTextSticker textSticker, int position, ColorItemHeadView.OnItemValumeChangeSelectListener selectListener) {
        BorderFragment colorFragment = new BorderFragment();
        colorFragment.listener = listener;
        colorFragment.textSticker = textSticker;
        colorFragment.position = position;
        colorFragment.selectListener = selectListener;
        return colorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragmetn_text_border, container, false);
        // Without a sticker the layout is returned unwired, because initView reads the sticker
        // straight away.
        if (textSticker == null) {
            return contentView;
        }
        initView(contentView);

        return contentView;
    }
}
