/*
 * BaseAdapter for a grid that shows the icon of each resource in a VideoStickerManager, with each
 * holder owning the bitmap it displays. setContext and initData must come before any row is
 * requested: getView inflates with the stored context and reads from the manager without a null
 * check. When a view is reused, its old bitmap is recycled before the new icon is loaded. clearAll
 * recycles the bitmaps of every holder created. GMOJI_GIF managers get full-width icons with
 * vertical padding.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.VideoStickerManager;
import com.pribelio.prox.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class StickerSelectGridAdapter extends BaseAdapter {
    private Context mContext;
    private VideoStickerManager stickrAssetsManager;
    /**
     * Every holder getView has created; clearAll empties it.
     */
    private List<StickerSelectGridAdapter.SelectViewHolder> holderList = new ArrayList<>();
    int actualHeight;

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            StickerSelectGridAdapter.SelectViewHolder selectViewHolder = holderList.get(i);
            // The bitmap is detached from the view before it is recycled, so the view never draws
            // a recycled bitmap.
            selectViewHolder.img_icon.setImageBitmap(null);
            if (selectViewHolder.iconBitmap != null && !selectViewHolder.iconBitmap.isRecycled()) {
                selectViewHolder.iconBitmap.recycle();
            }
            selectViewHolder.iconBitmap = null;
        }
        holderList.clear();
    }

    public int getCount() {
        // With no manager the grid is empty.
        if (stickrAssetsManager != null) {
            return stickrAssetsManager.getCount();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (stickrAssetsManager == null) {
            return null;
        }
        return stickrAssetsManager.getRes(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StickerSelectGridAdapter.SelectViewHolder itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_template_icon_item, parent, false);
            itemHolder = new StickerSelectGridAdapter.SelectViewHolder();
            itemHolder.img_icon = convertView.findViewById(R.id.img_icon);
            // GMOJI_GIF sizing is applied only when a view is inflated, so a view keeps the sizing
            // of the manager that was set when it was created.
            if (stickrAssetsManager != null && stickrAssetsManager.getType() == StickerTypeEnum.GMOJI_GIF) {
                // The cast requires img_icon's parent in the layout to be a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemHolder.img_icon.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                int padding = ScreenInfoUtil.dip2px(mContext, 11.0F);
                itemHolder.img_icon.setLayoutParams(layoutParams);
                itemHolder.img_icon.setPadding(0, padding, 0, padding);
            }

            itemHolder.frameLayout = convertView.findViewById(R.id.FrameLayout1);
            convertView.setTag(itemHolder);
            holderList.add(itemHolder);
        } else {
            itemHolder = (StickerSelectGridAdapter.SelectViewHolder) convertView.getTag();
            // A reused view frees its old bitmap the same way clearAll does, detaching it first
            // and then recycling.
            itemHolder.img_icon.setImageBitmap(null);
            if (itemHolder.iconBitmap != null && !itemHolder.iconBitmap.isRecycled()) {
                itemHolder.iconBitmap.recycle();
            }
            itemHolder.iconBitmap = null;
        }

        // Unlike getCount and getItem, this assumes the manager is set.
        WBRes itemRes = stickrAssetsManager.getRes(position);

        if (itemHolder.iconBitmap != null && !itemHolder.iconBitmap.isRecycled()) {
            itemHolder.iconBitmap.recycle();
        }
        itemHolder.iconBitmap = null;
        // The holder now owns this bitmap and recycles it on reuse or in clearAll, which also
        // affects anyone else holding the same Bitmap object.
        itemHolder.iconBitmap = itemRes.getIconBitmap();
        itemHolder.img_icon.setImageBitmap(itemHolder.iconBitmap);
        itemHolder.img_icon.invalidate();
        return convertView;
    }

    public void initData(VideoStickerManager stickrAssetsManager) {
        this.stickrAssetsManager = stickrAssetsManager;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
        // 48dp converted to pixels, recomputed each time the context changes.
        actualHeight = ScreenInfoUtil.dip2px(mContext, 48.0F);

    }

    public final class SelectViewHolder {
        public View frameLayout;
        public BorderImageView img_icon;
        public Bitmap iconBitmap;
    }
}
