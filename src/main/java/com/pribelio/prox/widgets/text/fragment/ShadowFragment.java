/*
 * Edits a text sticker's shadow: whether it is shown, its direction, its color and a radius toggle
 * behind the light button. newInstance stores the collaborators, and onCreateView inflates the
 * layout. Given a sticker, initView draws one dot per bar step, loads the sticker's values into
 * the controls and wires the handlers. The direction bar maps progress p to
 * TextDrawer.SHADOWALIGN.values()[p + 1], and an align back through ordinal() - 1. An align of
 * NONE is treated as shadow off, and updateButtons mirrors the align and radius onto both buttons,
 * the palette and selectListener.
 */
package com.pribelio.prox.widgets.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;
import com.pribelio.prox.widgets.text.ColorItemHeadView;
import com.pribelio.prox.widgets.text.TextColorSelectView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ShadowFragment extends Fragment {
    private View noneButton;
    private View lightButton;

    private AnimTextStyleView.AnimTextStyleListener listener;
    private TextColorSelectView colorSelectView;
    private LinearLayout dotLayout;
    private SeekBar directionBar;
    private AnimTextSticker textSticker;
    private ColorItemHeadView.OnItemValumeChangeSelectListener selectListener;
    private int position;

    /**
     * Adds one equally weighted cell for each bar position from 0 through getMax inclusive, each
     * holding a 4 dp dot centered in it. For example, a max of 4 gives five dots spread evenly
     * across dotLayout.
     */
    private void addDot() {
        for (int i = 0; i <= directionBar.getMax(); i++) {
            FrameLayout layout = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.shape_seekbar_font_size_dot);
            int l = ScreenInfoUtil.dip2px(getContext(), 4f);
            FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(l, l);
            l1.gravity = Gravity.CENTER;
            layout.addView(imageView, l1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            dotLayout.addView(layout, params);
        }
    }

    private void initView(View view) {
        colorSelectView =  view.findViewById(R.id.view_color_select);
        directionBar = view.findViewById(R.id.shadow_direction_bar);
        noneButton = view.findViewById(R.id.btn_text_shadow_none);
        lightButton = view.findViewById(R.id.btn_text_shadow_light);
        dotLayout = view.findViewById(R.id.shadow_dot_ll);
        TextView shadowDirTv = view.findViewById(R.id.txt_shadow_direction);
        shadowDirTv.setTypeface(VlogUApplication.ThemeFont);
        // When the shadow is off, applies the direction currently on the bar; otherwise sets NONE.
        // The button is selected while the shadow is on, and the palette shows none while it is
        // off.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress() + 1]);
                    noneButton.setSelected(true);

                } else {
                    textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                    noneButton.setSelected(false);
                }

                colorSelectView.setNoneSelect(!noneButton.isSelected());
                colorSelectView.invalidate();
                selectListener.onItemValumeChage(position,noneButton.isSelected());
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A radius of exactly 0.001f counts as light off. Clicking switches between that
                // value and 2 dp converted to pixels.
                if (textSticker.getRadiusShadow() == 0.001f) {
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

        // Sets the shadow color and, if the align is NONE, also applies the bar's direction.
        // updateButtons then refreshes both buttons and the palette.
        colorSelectView.setListener(selectColor -> {
            if (textSticker != null) {
                textSticker.setShadowColor(selectColor);
            }
            if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                textSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.values()[directionBar.getProgress() + 1]);

            }
            updateButtons();
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });
        // Syncs the controls with the sticker. The buttons follow its align and radius. The bar
        // follows the align's ordinal minus one and is left unchanged when the align is NONE. The
        // palette follows the entry matching the shadow color.
        addDot();
        updateButtons();
        if (textSticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE) {
            directionBar.setProgress(textSticker.getShadowAlign().ordinal() - 1);

        }
        for (int i = 0; i < TextColorSelectView.colorStrs.length; i++) {
            if (textSticker.getShadowColor() == Color.parseColor(TextColorSelectView.colorStrs[i])) {
                colorSelectView.setSelectPos(i);
                break;
            }
        }
        // Attached after setProgress, so the initial sync does not write the align back. Each move
        // maps progress p to the constant at ordinal p + 1; for example, progress 2 selects
        // ordinal 3. updateButtons then reflects the result.
        directionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textSticker != null) {
                    TextDrawer.SHADOWALIGN align = TextDrawer.SHADOWALIGN.values()[seekBar.getProgress() + 1];

                    textSticker.setPaintShadowLayer(align);

                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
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

    public static ShadowFragment newInstance(AnimTextStyleView.AnimTextStyleListener listener,
                                             AnimTextSticker textSticker, int position, ColorItemHeadView.OnItemValumeChangeSelectListener selectListener) {
        ShadowFragment colorFragment = new ShadowFragment();
        colorFragment.listener = listener;
        colorFragment.textSticker = textSticker;
        colorFragment.position = position;
        colorFragment.selectListener = selectListener;
        return colorFragment;
    }

    /**
     * The none button is selected, and selectListener told true, whenever the align is not NONE.
     * The palette's none mark is the opposite. The light button is selected unless the radius
     * equals 0.001f exactly.
     */
    private void updateButtons() {
        if (textSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
            noneButton.setSelected(false);
            selectListener.onItemValumeChage(position,false);
        } else {
            noneButton.setSelected(true);
            selectListener.onItemValumeChage(position,true);
        }
        colorSelectView.setNoneSelect(!noneButton.isSelected());
        colorSelectView.invalidate();
        if (textSticker.getRadiusShadow() == 0.001f) {
            lightButton.setSelected(false);
        } else {
            lightButton.setSelected(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_color_item_shadow, container, false);
        // Without a sticker the layout is returned unwired, because initView dereferences the
        // sticker.
        if (textSticker == null) {
            return contentView;
        }
        initView(contentView);

        return contentView;
    }

}
