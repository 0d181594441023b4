/*
 * Panel for the background of a text sticker: a color palette, a button that toggles the
 * background off, an opacity slider and a corner-radius slider. Each control writes straight to
 * the sticker and then calls onUpdateTextStyle on the edit listener so the preview redraws.
 * setTextSticker loads the sticker's values into the controls and only then attaches the slider
 * listeners, so moving a slider before any sticker is set writes nothing. updateNoneButton keeps
 * the none button and the palette in step, marking none whenever the background is transparent.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.AnimTextStyleView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ColorItemBgView extends BaseLayout {

    private SeekBar seekBar;
    private SeekBar seekRoundBar;
    private TextView opacityText;
    private TextView radiusText;
    private TextColorSelectView colorSelectView;
    private View noneButton;
    private AnimTextSticker textSticker;
    private AnimTextStyleView.AnimTextStyleListener listener;

    public ColorItemBgView(Context context) {
        super(context);
        iniView();
    }

    public ColorItemBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_color_item_bg, this, true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        seekBar = findViewById(R.id.text_bg_alpha_bar);
        seekRoundBar = findViewById(R.id.text_bg_round_bar);
        TextView opacityTitle = findViewById(R.id.txt_bg_alpha_size);
        TextView roundTitle = findViewById(R.id.txt_bg_round_size);
        opacityTitle.setTypeface(VlogUApplication.ThemeFont);
        roundTitle.setTypeface(VlogUApplication.ThemeFont);
        radiusText = findViewById(R.id.txt_bg_round_number);
        opacityText = findViewById(R.id.txt_bg_alpha_number);
        radiusText.setTypeface(VlogUApplication.ThemeFont);
        opacityText.setTypeface(VlogUApplication.ThemeFont);
        colorSelectView = findViewById(R.id.view_color_select);
        //默认第一个
        colorSelectView.setSelectPos(0);
        noneButton = findViewById(R.id.btn_text_bg_none);
        noneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textSticker!=null){
                    // Toggle: a transparent background gets back the palette's current color, and
                    // any other color becomes transparent.
                    if(textSticker.getBgColor() == Color.TRANSPARENT){
                        textSticker.setBgColor(colorSelectView.getNowColor());
                    }else {
                        textSticker.setBgColor(Color.TRANSPARENT);
                    }
                    updateNoneButton();
                }
                // The listener is called even when no sticker has been set yet.
                if (listener!=null)listener.onUpdateTextStyle();

            }
        });
        colorSelectView.setListener(color ->
        {
            if (textSticker!=null){
                // A palette pick always replaces the color, even while none is active;
                // updateNoneButton then clears the none state.
                textSticker.setBgColor(color);
                updateNoneButton();
            }
            if (listener!=null)listener.onUpdateTextStyle();
        });
    }

    private void updateNoneButton() {
        if(textSticker.getBgColor() == Color.TRANSPARENT){
            noneButton.setSelected(true);
        }else{
            noneButton.setSelected(false);
        }
        // Tells the palette whether none is active and redraws it, so the palette and the button
        // never both look selected.
        colorSelectView.setNoneSelect(noneButton.isSelected());
        colorSelectView.invalidate();
    }

    private void updateText() {
        if(seekBar == null || seekRoundBar == null) return;
        radiusText.setText(""+seekRoundBar.getProgress());
        // Opacity progress is shown as a share of 255; for example, progress 128 gives
        // round(50.196) = 50%.
        opacityText.setText(Math.round(seekBar.getProgress()/255f*100f)+"%");
    }


    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;
        // Selects the first palette entry whose parsed color equals the sticker's background. If
        // there is no match, the palette keeps its previous selection.
        for (int i = 0; i< TextColorSelectView.colorStrs.length; i++) {
            if(textSticker.getBgColor() == Color.parseColor(TextColorSelectView.colorStrs[i])){
                colorSelectView.setSelectPos(i);
                break;
            }
        }
        updateNoneButton();
        // The old listeners are detached first, so loading the new sticker's values through
        // setProgress does not fire them and write back or send updates.
        seekBar.setOnSeekBarChangeListener(null);
        seekRoundBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(textSticker.getBgAlpha());
        // The bar works in the units px2dip returns, and the radius listener below converts back
        // with dip2px before storing, so the two conversions must stay inverse.
        seekRoundBar.setProgress(ScreenInfoUtil.px2dip(getContext(), textSticker.getBgRound()));
        updateText();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the bar directly, without checking fromUser, so both drags and setProgress
                // calls made after this point write the alpha to the sticker.
                textSticker.setBgAlpha(seekBar.getProgress());
                if (listener!=null)listener.onUpdateTextStyle();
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
                textSticker.setBgRound(ScreenInfoUtil.dip2px(ColorItemBgView.this.getContext(),seekBar.getProgress()));
                if (listener!=null)listener.onUpdateTextStyle();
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

}
