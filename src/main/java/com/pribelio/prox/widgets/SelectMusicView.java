/*
 * Inflates the music-source picker layout into itself and routes one click listener to all of its
 * option rows and its back image. The caller tells the choices apart by the clicked view's id.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pribelio.prox.R;

public class SelectMusicView extends FrameLayout {
    public SelectMusicView(@NonNull Context context) {
        this(context, null);
    }

    public SelectMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();

    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_select_music, this, true);
        // A null listener still makes the root clickable, so taps on its empty area are consumed
        // here instead of reaching views beneath.
        findViewById(R.id.layout_select_music).setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        findViewById(R.id.layout_music_localmusic).setOnClickListener(l);
        findViewById(R.id.layout_online_music).setOnClickListener(l);
        findViewById(R.id.layout_music_recording).setOnClickListener(l);
        findViewById(R.id.layout_music_effect).setOnClickListener(l);
        findViewById(R.id.layout_1).setOnClickListener(l);
        findViewById(R.id.img_back).setOnClickListener(l);

    }
}
