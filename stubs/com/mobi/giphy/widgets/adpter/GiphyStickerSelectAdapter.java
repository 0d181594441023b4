package com.mobi.giphy.widgets.adpter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobi.giphy.resources.GiphyAssetsManager;
import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;

/**
 * Stand-in for the maker's Giphy library (not served): a grid whose first cell is the Giphy
 * search and whose other cells are the manager's stickers, each with a delete button.
 */
public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Told about taps on the search cell, on a sticker and on a sticker's delete button. */
    public interface OnItemClickListener {
        void onGiphySearchClick();

        void onItemClick(int position);

        void onItemDelBtnClick(int position);
    }

    private final Context context;
    private final List<ImageView> shown = new ArrayList<>();
    private GiphyAssetsManager manager;
    private OnItemClickListener listener;

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectViewHolder(GiphyAssetsManager manager) {
        this.manager = manager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1 + (manager == null ? 0 : manager.getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int side = parent.getResources().getDisplayMetrics().widthPixels / 6;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
        };
        if (viewType == 0) {
            TextView search = new TextView(context);
            search.setText(R.string.giphy_search);
            search.setGravity(Gravity.CENTER);
            search.setTextColor(0xFFFFFFFF);
            search.setBackgroundColor(0xFF444444);
            cell.addView(search, new FrameLayout.LayoutParams(side, side));
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGiphySearchClick();
                }
            });
        } else {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(icon, new FrameLayout.LayoutParams(side, side));
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(0xFFFFFFFF);
            delete.setBackgroundColor(0xFFFF5A5F);
            delete.setGravity(Gravity.CENTER);
            int small = side / 3;
            cell.addView(delete, new FrameLayout.LayoutParams(small, small, Gravity.TOP | Gravity.END));
            cell.setOnClickListener(v -> click(holder, false));
            delete.setOnClickListener(v -> click(holder, true));
        }
        return holder;
    }

    private void click(RecyclerView.ViewHolder holder, boolean delete) {
        int position = holder.getAdapterPosition();
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (delete) {
            listener.onItemDelBtnClick(position);
        } else {
            listener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        ImageView icon = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
        ImageAssetLoader.recycleImageView(icon);
        icon.setImageBitmap(manager.getRes(position - 1).getIconBitmap());
        shown.add(icon);
    }

    /** Removes the sticker shown at the grid position. */
    public void removeData(int position) {
        if (position < 1 || position >= getItemCount()) {
            return;
        }
        manager.removeRes(position - 1);
        notifyItemRemoved(position);
    }

    /** Frees the icons shown. */
    public void clearAll() {
        for (ImageView icon : shown) {
            ImageAssetLoader.recycleImageView(icon);
        }
        shown.clear();
    }
}
