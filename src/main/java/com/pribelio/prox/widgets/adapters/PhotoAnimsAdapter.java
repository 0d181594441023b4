/*
 * Lists PhotoAnimManager's animations with the one at selectedPos highlighted. A tap first moves
 * the highlight to the tapped item, then reports that item's resource to the listener.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.resources.PhotoAnimManager;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;

/** The photo animations, one selected. */
public class PhotoAnimsAdapter extends RecyclerView.Adapter<ResIconHolder> {
    /** Told which animation was chosen. */
    public interface PhotoAnimsAdapterListener {
        void onSelectAnim(VideoAnimRes res);
    }

    private final PhotoAnimManager manager;
    private PhotoAnimsAdapterListener listener;
    /**
     * Starts at 0, so the first animation shows as selected until set otherwise.
     */
    private int selectedPos;

    public PhotoAnimsAdapter(Context context) {
        manager = PhotoAnimManager.getInstance(context);
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // Every row is redrawn because both the old and the new selected row change look.
        notifyDataSetChanged();
    }

    public void setListener(PhotoAnimsAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public ResIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResIconHolder holder = new ResIconHolder(parent);
        holder.iconLayout.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // A holder that is being removed, or is not yet laid out, has no position, and its tap
            // is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is set before the listener runs, so the listener already finds the
            // tapped item selected.
            setSelectedPos(position);
            if (listener != null) {
                listener.onSelectAnim((VideoAnimRes) manager.getRes(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ResIconHolder holder, int position) {
        holder.bind(manager.getRes(position), position == selectedPos);
    }
}
