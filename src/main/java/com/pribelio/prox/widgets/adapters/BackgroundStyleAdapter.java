/*
 * Shows the backgrounds held by the shared BgImageManagers instance as rounded thumbnails and
 * marks the one the user tapped. Each bind stores the row's position as a tag on its thumbnail.
 * The click listener, made once per holder, reads that tag, stores it in the static seletPos, sets
 * VlogUConfig.BACKGROUND_SELECT to 2, hands the resource to the listener and refreshes the old and
 * new rows. The mask only shows while BACKGROUND_SELECT is 2, so any code that sets another value
 * hides it on the next bind.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.BgImageManagers;
import com.pribelio.prox.utils.VlogUConfig;
import com.pribelio.prox.widgets.CircleImageView;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BackgroundStyleAdapter extends RecyclerView.Adapter<BackgroundStyleAdapter.MyHolder> {

    private Context mContext;
    private BgImageManagers bgManager;
    /**
     * Static, so every instance of this adapter shares one selected position. It stays 0 until the
     * first tap.
     */
    public static int seletPos = 0;
    private OnClickResListener bgListener;

    public BackgroundStyleAdapter(Context context) {
        mContext = context;
        bgManager = BgImageManagers.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public void setBgListener(OnClickResListener listener) {
        bgListener = listener;
    }

    /**
     * Rebinds every row, so the count, the masks and the new-item dots are all drawn again.
     */
    public void updata() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Holders are reused for other positions, so the listener made in onCreateViewHolder reads
        // this tag at tap time to learn which row it now shows.
        holder.imgStyle.setTag(R.id.tag_first_id, position);
        holder.imgStyle.setClipRadius(ScreenInfoUtil.dip2px(mContext, 3));
        // The first row gets a 20dp left margin, the last row gets 20dp on both sides, and the
        // rest get 18dp on the left. Each branch sets both margins because a reused holder keeps
        // its old params. With a single item, position 0 takes the first branch, so it gets no
        // right margin.
        if(position == 0){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = ScreenInfoUtil.dip2px(mContext, 20f);
            layoutParams.rightMargin = 0;
        }else if(position == getItemCount() - 1 ){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.rightMargin = ScreenInfoUtil.dip2px(mContext, 20f);
            layoutParams.leftMargin = ScreenInfoUtil.dip2px(mContext, 20f);
        }else{
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = ScreenInfoUtil.dip2px(mContext, 18f);
            layoutParams.rightMargin = 0;
        }
        // 背景选中状态
        if (VlogUConfig.BACKGROUND_SELECT == 2) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.maskImg.setVisibility(View.INVISIBLE);
        }

        WBRes res = bgManager.getRes(position);

        ImageAssetLoader.clearImage(holder.imgStyle);
        Bitmap bitmap = res.getIconBitmap();
        // Positions 5 and above get a copy rounded to 3dp by roundBitmap. Positions 0 to 4 show
        // the icon as it is and rely only on the view's clip radius.
        if (position == 5) {
            Bitmap radiusBitmap = ImageAssetLoader.roundBitmap(bitmap, ScreenInfoUtil.dip2px(mContext, 3));
            holder.imgStyle.setImageBitmap(radiusBitmap);
        } else if (position >= 6) {
            Bitmap radiusBitmap = ImageAssetLoader.roundBitmap(bitmap, ScreenInfoUtil.dip2px(mContext, 3));
            holder.imgStyle.setImageBitmap(radiusBitmap);
        } else {
            holder.imgStyle.setImageBitmap(bitmap);
        }
        //打点
        if (res.getIsNewValue()) {
            holder.newItemView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so rows that are not new keep no space for the dot.
            holder.newItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_background_style_item, null, true);
        // Width -2 is WRAP_CONTENT and height -1 is MATCH_PARENT. They are set here because the
        // view was inflated without a parent, so its XML root params are not applied.
        convertView.setLayoutParams(new RecyclerView.LayoutParams(-2, -1));
        final MyHolder holder = new MyHolder(convertView);

        holder.imgStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing at all and the selection stays as it
                // was.
                if (bgListener != null) {
                    int position = (Integer) view.getTag(R.id.tag_first_id);
                    // The old position is kept so both rows redraw: the old one loses its mask and
                    // the new one gains it. Tapping the selected row just refreshes it twice.
                    int tempPos = seletPos;
                    VlogUConfig.BACKGROUND_SELECT = 2;
                    seletPos = position;
                    bgListener.onClick(bgManager.getRes(position));
                    notifyItemChanged(tempPos);
                    notifyItemChanged(position);
                }
            }
        });

        return holder;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private ImageView maskImg;
        private FrameLayout newItemView;
        private View rootLoayout;

        public MyHolder(View itemView) {
            super(itemView);
            rootLoayout=itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_style);
            maskImg = itemView.findViewById(R.id.mask_img);
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(ScreenInfoUtil.dip2px(itemView.getContext(), 3));
            newItemView = itemView.findViewById(R.id.effect_red_dot_layout);
        }
    }
}
