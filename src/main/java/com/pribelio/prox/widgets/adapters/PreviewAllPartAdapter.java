/*
 * Builds one PartShowHandler per video part at construction, all sharing one background executor.
 * The handlers are shown as items 1 to n, between two empty filler items at 0 and n+1. When a
 * handler calls back, its callback posts notifyItemChanged for its own item to the main thread,
 * and the next bind picks up its thumbnail. Part widths come from setThumbCount and the project's
 * total time. release stops the executor and every handler.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.widgets.PartShowHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The whole project as one horizontal strip of thumbnails, each part as wide as its share of the
 * time, between fillers half a screen wide so that its start and end can reach the centre.
 */
public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CELL_DP = 40;
    private static final int HEIGHT_DP = 50;

    private final Context context;
    private final VideoProject project;
    private final List<PartShowHandler> handlers = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int leftFillWidth;
    private int thumbCount = 8;

    public PreviewAllPartAdapter(Context context, VideoProject project) {
        this.context = context;
        this.project = project;
        leftFillWidth = ScreenInfoUtil.screenWidth(context) / 2;
        for (VideoPart part : project.getVideoParts()) {
            // The item index is the part's list index plus one, because item 0 is the left filler.
            int index = handlers.size() + 1;
            handlers.add(new PartShowHandler(context, part, executor, () -> mainHandler.post(() -> notifyItemChanged(index))));
        }
    }

    /** How many thumbnail cells the whole strip is wide. */
    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
        notifyDataSetChanged();
    }

    public int getShowPartWidth() {
        return thumbCount * ScreenInfoUtil.dpToPx(context, CELL_DP);
    }

    public int getLeftFillWidth() {
        return leftFillWidth;
    }

    @Override
    public int getItemCount() {
        return handlers.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        int width;
        if (position == 0 || position == getItemCount() - 1) {
            width = leftFillWidth;
            view.setImageBitmap(null);
        } else {
            PartShowHandler handler = handlers.get(position - 1);
            // Taking the max with 1 keeps an empty project from dividing by zero.
            long total = Math.max(1, project.getTotalTime());
            // The width is the part's share of the strip. With the default 8 cells of 40 dp, a 2 s
            // part of an 8 s project gets a quarter, which is 80 dp in px.
            width = (int) Math.round(getShowPartWidth() * handler.getLengthInTime() / total);
            view.setImageBitmap(handler.getThumbBitmap());
        }
        // Layout params are set on every bind because a reused view may have been a filler or a
        // part of another width.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ScreenInfoUtil.dpToPx(context, HEIGHT_DP)));
        view.setVisibility(View.VISIBLE);
    }

    public void release() {
        executor.shutdownNow();
        for (PartShowHandler handler : handlers) {
            handler.release();
        }
    }
}
