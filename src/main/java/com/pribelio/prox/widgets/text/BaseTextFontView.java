/*
 * Panel that shows fonts in a three-column grid through TextFontAdapter and applies the picked
 * font to the current text sticker. A tap takes the Typeface at the same position in
 * InstaTextView.getTfList(), so the adapter's order must follow that list. The sticker then
 * restyles itself and the edit listener is told. setTextSticker must run before the first tap, and
 * it highlights the font that matches the sticker's.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.AnimTextStyleView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

public class BaseTextFontView extends BaseLayout {
    private RecyclerView fontList;
    private TextFontAdapter fontAdapter;
    private AnimTextStyleView.AnimTextStyleListener listener;
    private AnimTextSticker textSticker;

    public BaseTextFontView(Context context) {
        super(context);
        iniView();
    }

    public BaseTextFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_base_text_font_color, this, true);
        // An empty click listener makes the panel consume taps so they do not fall through to
        // views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        fontList = findViewById(R.id.recycler_view);
        fontList.setLayoutManager(new GridLayoutManager(getContext(),3));
        fontAdapter = new TextFontAdapter(getContext());
        fontList.setAdapter(fontAdapter);
        fontAdapter.setOnItemPositionListener(position ->
        {
            textSticker.setTypeface(InstaTextView.getTfList().get(position));
            textSticker.updateTextStyle();
            if (listener != null){
                listener.onUpdateTextStyle();
            }
        });
    }

    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener listener) {
        this.listener = listener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;
        int i = 0;
        for (Typeface typeface:InstaTextView.getTfList()){
            // Compares by reference, so only the very same Typeface instance from the list counts.
            // With no match nothing is selected, and with several matches the last one wins.
            if (textSticker.getTypeface() == typeface){
                fontAdapter.setSelection(i);
            }
            i++;
        }
    }

}
