/*
 * Inflates item_res_icon and fills it from a WBRes. bind sets the icon, name and selected state,
 * and shows the lock only when getBuyMaterial is non-null. release lets adapters free the icon of
 * a holder still on screen.
 */
package com.pribelio.prox.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.resource.WBRes;

/** One resource in a horizontal list: its icon, name, selected state and a lock when it is paid. */
class ResIconHolder extends RecyclerView.ViewHolder {
    final View iconLayout;
    private final ImageView icon;
    private final ImageView lock;
    private final TextView name;

    ResIconHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_icon, parent, false));
        iconLayout = itemView.findViewById(R.id.icon_layout);
        icon = itemView.findViewById(R.id.img_icon);
        lock = itemView.findViewById(R.id.img_lock);
        name = itemView.findViewById(R.id.txt_name);
    }

    void bind(WBRes res, boolean selected) {
        // Holders are reused for other resources, so the current icon goes through
        // ImageAssetLoader.recycleImageView before the next bitmap is set, as in release.
        ImageAssetLoader.recycleImageView(icon);
        icon.setImageBitmap(res.getIconBitmap());
        name.setText(res.getName());
        iconLayout.setSelected(selected);
        lock.setVisibility(res.getBuyMaterial() != null ? View.VISIBLE : View.GONE);
    }

    void release() {
        ImageAssetLoader.recycleImageView(icon);
    }
}
