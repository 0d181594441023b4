/*
 * Panel that lists photo animations for one part in a horizontal RecyclerView. On build it
 * inflates view_anims. If the part already uses animators, it preselects the adapter entry at the
 * index PhotoAnimManager gives for the part's anim builder class. A toggle flips isSelectAll and
 * its icon, which callers read back. Picks go to the listener given to setListener, and
 * back-button clicks go to setOnClickListener.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.PhotoAnimManager;
import com.pribelio.prox.utils.DivisionItemDecoration;
import com.pribelio.prox.widgets.adapters.PhotoAnimsAdapter;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
    动画选择界面
 */
public class PhotoAnimsView extends FrameLayout {
    private PhotoAnimsAdapter adapter;
    private boolean isAllPartChange = false;
    private VideoProject videoProject;
    private VideoPart videoPart;
    private ImageView imageSelectPhoto;
    private LinearLayout selectAllPhoto;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    private boolean isSelectAll;


    public PhotoAnimsView(Context context,
                          VideoPart videoPart, VideoProject videoProject) {
        super(context);
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anims, this, true);
        selectAllPhoto = findViewById(R.id.select_all_photo);
        imageSelectPhoto = findViewById(R.id.img_photo_select);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 13dp gap between items.
        recyclerView.addItemDecoration(new DivisionItemDecoration(ScreenInfoUtil.dpToPx(getContext(),13),0));
        adapter = new PhotoAnimsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Without animators no entry is preselected.
        if(videoPart.isUseAnimators()){
            PhotoAnimManager manager = PhotoAnimManager.getInstance(getContext());
            int pos = manager.getIndexOf(videoPart.getVideoAnimBuilder().getClass());
            adapter.setSelectedPos(pos);
        }

        imageSelectPhoto.setOnClickListener(v -> {
            // Changes only the flag and the icon; this view applies nothing to other parts.
            isSelectAll =! isSelectAll;
            imageSelectPhoto.setImageResource(isSelectAll ? R.mipmap.img_choose : R.mipmap.img_notchoose);
        });
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public void setListener(PhotoAnimsAdapter.PhotoAnimsAdapterListener listener){
        adapter.setListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.btn_back).setOnClickListener(l);
    }

    public void update() {
        if (adapter != null) {
            // Rebinds every item so the adapter redraws its current selection.
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }
}
