/*
 * RecyclerView adapter that shows one icon row per resource in a VideoStickerManager, each row
 * full width and 66dp tall. Every holder is kept as it is created, so clearAll can release the
 * icon images of all rows. Binding frees the image a reused holder showed before it sets the new
 * icon. Clicks go to an AdapterView-style listener with a null parent and the position given as
 * both position and id.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {

    private VideoStickerManager stickrAssetsManager;
    private Context context;
    /**
     * Every holder onCreateViewHolder has made; set to null by clearAll.
     */
    private List<StickerSelectAdapter.SelectViewHolder> holderList = new ArrayList<>();
    int actualHeight;
    AdapterView.OnItemClickListener listener;

    public StickerSelectAdapter(Context context, VideoStickerManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        // 66dp is converted to pixels once and used as the height of each row.
        actualHeight = ScreenInfoUtil.dip2px(context, 66.0F);
    }

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            ImageAssetLoader.recycle(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    @Override
    public int getItemCount() {
        // With no manager the list is empty.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount();
        }
        return 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        // Frees the bitmap this reused holder showed before, then the new icon takes its place.
        ImageAssetLoader.recycle(holder.img_icon);
        // This final copy is captured by the click handler, so a click reports the position the
        // row had when it was bound.
        final int p = position;
        Bitmap bitmap = stickrAssetsManager.getRes(position).getIconBitmap();

        holder.img_icon.setImageBitmap(bitmap);
        // The handler is attached only during binding. Rows bound before the listener was set get
        // none until they are bound again, and with a null listener a reused row keeps the handler
        // from its last binding.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent argument is null, and the position is passed as both position and
                    // id.
                    listener.onItemClick(null, v, p, p);
                }
            });
        }
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_template_icon_item, parent, false);
        SelectViewHolder selectViewHolder = new SelectViewHolder(view);
        holderList.add(selectViewHolder);
        return selectViewHolder;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public View frameLayout;
        public BorderImageView img_icon;

        public SelectViewHolder(View convertView) {
            super(convertView);
            frameLayout = convertView.findViewById(R.id.FrameLayout1);
            img_icon = convertView.findViewById(R.id.img_icon);
            // A width of -1 is MATCH_PARENT, so each row fills the width at the fixed pixel
            // height.
            convertView.setLayoutParams(new RecyclerView.LayoutParams(-1, actualHeight));


        }

    }
}
