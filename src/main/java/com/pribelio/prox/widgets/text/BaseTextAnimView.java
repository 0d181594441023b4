/*
 * Panel that lists every animation resource from BaseTextAnimManager in a six-column grid and
 * applies the tapped one to the current text sticker. A tap calls changeAnimation with the
 * project's frame rate and restyles the sticker. The edit listener is then told to start a preview
 * and is given the animation's name. setTextSticker and setVideoProject must both run before the
 * first tap, because the tap handler uses both fields without a null check. setTextSticker also
 * highlights the sticker's current animation in the grid.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.resources.BaseTextAnimManager;
import com.pribelio.prox.widgets.AnimTextStyleView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.VideoProject;

public class BaseTextAnimView extends BaseLayout {

    private RecyclerView baseRecyclerView;
    private AnimTextSticker textSticker;
    private BaseTextAnimAdapter baseTextAnimAdapter;
    private AnimTextStyleView.AnimTextStyleListener baseTextEditListener;
    private VideoProject videoProject;

    public BaseTextAnimView(Context context) {
        super(context);
        iniView();
    }

    public BaseTextAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_base_text_anim_color, this, true);
        // Setting a click listener, even an empty one, makes the panel consume taps, so they do
        // not reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        baseRecyclerView = findViewById(R.id.recycler_view);
        TextView text = findViewById(R.id.text_base);
        text.setTypeface(VlogUApplication.ThemeFont);
        baseRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        baseRecyclerView.setNestedScrollingEnabled(false);
        BaseTextAnimManager manager = BaseTextAnimManager.getInstance(getContext());
        List<AnimTextRes> animTextRes = new ArrayList<>();
        // Copies each entry the manager holds into a list, casting each one to AnimTextRes.
        for (int i = 0; i < manager.getCount(); i++) {
            animTextRes.add((AnimTextRes) manager.getRes(i));
        }
        baseTextAnimAdapter = new BaseTextAnimAdapter(getContext(), animTextRes);
        baseRecyclerView.setAdapter(baseTextAnimAdapter);
        // The listener field below is set by its initializer, which runs after super() and before
        // the constructor body calls iniView, so it is already non-null here.
        baseTextAnimAdapter.setListener(listener);
    }

    private BaseTextAnimAdapter.BaseTextAnimAdapterListener listener = res -> {
        textSticker.changeAnimation(res.getAnimClass(), videoProject.getFrameRate());
        textSticker.updateTextStyle();
        if(baseTextEditListener != null){
            baseTextEditListener.onStartPreviewAnim(textSticker, false, res);
            baseTextEditListener.onClickAnimt(res.getName());
        }
    };


    public void setBaseTextEditListener(AnimTextStyleView.AnimTextStyleListener baseTextEditListener) {
        this.baseTextEditListener = baseTextEditListener;
    }

    public void setTextSticker(AnimTextSticker textSticker) {
        this.textSticker = textSticker;
        baseTextAnimAdapter.setSelectedSticker(textSticker);
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    @Override
    public void release() {
        // Clears the adapter's cached holders after the base hook has run.
        super.release();
        if (baseTextAnimAdapter != null) {
            baseTextAnimAdapter.release();
        }
    }
}
