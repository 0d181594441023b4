/*
 * Shows the shared static selection list as a strip of thumbnails numbered from 1 in list order,
 * each with a remove button. Picker pages change videoManageSelect directly and look items up with
 * indexOf. The strip reads the same list on every count and bind. A remove tap takes the item out,
 * redraws the strip and only then calls the OnRemoveListener, so the host sees a list that no
 * longer holds it.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/** The picker's strip of selected videos and photos, in the order they were picked; each can be taken out. */
public class GallerySeletedAdapter extends RecyclerView.Adapter<GallerySeletedAdapter.Holder> {
    /** What the picker has selected, in order; its pages, the strip and the host share it. */
    public static List<MediaItemInfo> videoManageSelect = new ArrayList<>();
    private final Context context;
    /**
     * Thumbnail edge in px: 64 dp converted once for this screen, then passed to
     * GalleryAdapter.thumbnail for every item.
     */
    private final int size;
    private OnRemoveListener listener;

    public interface OnRemoveListener {
        void onRemove(MediaItemInfo info);
    }

    public GallerySeletedAdapter(Context context) {
        this.context = context;
        size = ScreenInfoUtil.dip2px(context, 64);
    }

    /** The place of a video's or a photo's id in the selection (their ids can be equal), or -1. */
    public static int indexOf(int id, boolean video) {
        for (int i = 0; i < videoManageSelect.size(); i++) {
            MediaItemInfo item = videoManageSelect.get(i);
            // Id and kind must both match. With a photo and a video both of id 5 selected,
            // indexOf(5, true) finds the video and indexOf(5, false) finds the photo.
            if (item.getId() == id && item instanceof VideoItemInfo == video) {
                return i;
            }
        }
        return -1;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videoManageSelect.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_gallery_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItemInfo info = videoManageSelect.get(position);
        // The tag takes the new path and the old bitmap is cleared before loading, so a reused
        // holder does not keep showing the previous item's picture while this one loads.
        holder.thumb.setTag(info.getPath());
        holder.thumb.setImageBitmap(null);
        GalleryAdapter.load(holder.thumb, info.getPath(), null, () -> GalleryAdapter.thumbnail(info, size));
        holder.number.setText(String.valueOf(position + 1));
        holder.remove.setOnClickListener(v -> {
            // Removed by object rather than by the bound position. The whole strip is redrawn
            // because every later number drops by one.
            videoManageSelect.remove(info);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onRemove(info);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView number;
        final View remove;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.img_thumb);
            number = view.findViewById(R.id.txt_number);
            remove = view.findViewById(R.id.btn_remove);
        }
    }
}
