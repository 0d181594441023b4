/*
 * Shows the gallery's videos in a grid of square cells and reports taps to GalleryAdapter's
 * listener. Thumbnails are made once per path on the shared loader pool and kept in a map. While
 * the grid scrolls, new loads wait in a list until the caller reports idle and calls
 * executeRunnable. A cell's number and trim button appear only when GallerySeletedAdapter holds
 * the video. release recycles every cached bitmap and drops the waiting loads.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/** The gallery's video grid: thumbnails (held back while scrolling), the selection number, and play and trim buttons. */
public class FindVideoAdAdapter extends GalleryAdapter<FindVideoAdAdapter.Holder> {
    private final Context context;
    /**
     * Each entry is cast to VideoItemInfo, so any other type here would throw.
     */
    private final List<Object> objectList;
    private final int size;
    /** Thumbnails by path; a null value is one being made, or one that could not be read. */
    private final Map<String, Bitmap> cache = new HashMap<>();
    /**
     * Loads held back while scrolling; executeRunnable runs them in order.
     */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Set by the caller from the grid's scroll state; only SCROLL_STATE_IDLE starts loads at once.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public FindVideoAdAdapter(Context context, List<Object> objectList, GridLayoutManager layoutManager) {
        this.context = context;
        this.objectList = objectList;
        // Square cell side: 1080 px of width and 4 columns give 270.
        size = ScreenInfoUtil.getScreenWidth(context) / layoutManager.getSpanCount();
    }

    public List<Object> getObjectList() {
        return objectList;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /** Starts the thumbnails that waited for the scrolling to stop. */
    public void executeRunnable() {
        // Copied and cleared first, so the list is already empty when the loads start.
        List<Runnable> runs = new ArrayList<>(pending);
        pending.clear();
        for (Runnable run : runs) {
            run.run();
        }
    }

    public void release() {
        pending.clear();
        for (Bitmap bitmap : cache.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        cache.clear();
    }

    @Override
    public long getItemId(int position) {
        return ((VideoItemInfo) objectList.get(position)).getId();
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_media, parent, false);
        view.getLayoutParams().height = size;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoItemInfo info = (VideoItemInfo) objectList.get(position);
        String key = info.getPath();
        // load shows its result only while this tag still matches, so a holder rebound to another
        // video keeps the right picture; the bitmap is still cached.
        holder.thumb.setTag(key);
        holder.thumb.setImageBitmap(cache.get(key));
        if (!cache.containsKey(key)) {
            // A null entry marks the load as started, so rebinding does not start a second one; a
            // video that could not be read stays null and is not tried again.
            cache.put(key, null);
            Runnable run = () -> load(holder.thumb, key, cache, () -> thumbnail(info, size));
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                run.run();
            } else {
                pending.add(run);
            }
        }
        int index = GallerySeletedAdapter.indexOf(info.getId(), true);
        // The number is 1-based; an index of -1 hides it along with the trim button.
        holder.number.setText(String.valueOf(index + 1));
        holder.number.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
        holder.cut.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onSelet(holder.getAdapterPosition()));
        holder.play.setOnClickListener(v -> listener.onPlayVideo(info));
        holder.cut.setOnClickListener(v -> listener.onVideoCut(holder.getAdapterPosition(), info));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView number;
        final View play;
        final View cut;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.img_thumb);
            number = view.findViewById(R.id.txt_number);
            play = view.findViewById(R.id.btn_play);
            cut = view.findViewById(R.id.btn_cut);
        }
    }
}
