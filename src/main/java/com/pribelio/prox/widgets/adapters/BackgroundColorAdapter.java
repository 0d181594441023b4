/*
 * Shows one color swatch per color entry of the BgImageManagerss singleton. The first item has a
 * 20 dp left margin, the last has 8 dp left and 20 dp right, and the rest have 8 dp left. The
 * selection is held in the static seletPos and the static VlogUConfig.BACKGROUND_SELECT, so every
 * instance shares it and it outlives the adapter. The mask shows on seletPos only while
 * BACKGROUND_SELECT is 1. A swatch tap sets both, passes the color entry to OnClickResListener and
 * rebinds the old and new rows.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.BgColorImageRes;
import com.pribelio.prox.resources.BgImageManagerss;
import com.pribelio.prox.utils.VlogUConfig;
import com.pribelio.prox.widgets.CircleImageView;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.MyHolder> {

    private BgImageManagerss bgManager;
    private Context mContext;

    public BackgroundColorAdapter(Context context) {
        mContext = context;
        bgManager = BgImageManagerss.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getColorCount();
    }

    /**
     * Static, so the selected index is shared by all instances and kept between adapters; it
     * starts at 0.
     */
    public static int seletPos = 0;

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.imgStyle.setTag(R.id.tag_first_id,position);

        // Every branch writes both margins because recycled holders keep the margins of their last
        // position. With a single item, the position 0 branch applies, so there is no right
        // margin.
        if (position == 0) {
            //左边距
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            int margin = ScreenInfoUtil.dip2px(mContext,20f);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = 0;//清空
        } else if (position == getItemCount() - 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            int margin = ScreenInfoUtil.dip2px(mContext,20f);
            // The last item gets the middle-item left margin and a 20 dp right margin.
            layoutParams.leftMargin = ScreenInfoUtil.dip2px(mContext,8f);
            layoutParams.rightMargin = margin;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            int margin = ScreenInfoUtil.dip2px(mContext,8f);
            layoutParams.leftMargin=margin;
            layoutParams.rightMargin=0;

        }

        //选中状态
        if (VlogUConfig.BACKGROUND_SELECT == 1) {
            if (position == seletPos) holder.maskImg.setVisibility(View.VISIBLE);
            else holder.maskImg.setVisibility(View.GONE);
        } else {
            holder.maskImg.setVisibility(View.GONE);
        }

        // Assumes every color entry is a BgColorImageRes; the swatch is a plain ColorDrawable of
        // its color.
        BgColorImageRes colorRes = (BgColorImageRes) bgManager.getColorRes(position);
        ImageAssetLoader.clearImage(holder.imgStyle);
        ColorDrawable colorDrawable = new ColorDrawable(colorRes.getColor());
        holder.imgStyle.setImageDrawable(colorDrawable);

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own root parameters, so RecyclerView
        // parameters are set here instead.
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_background_color_item, null, true);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        return new MyHolder(v);
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgStyle;
        private ImageView  maskImg;
        private View itemView;
        private View rootLayout;

        public MyHolder(View v) {
            super(v);
            itemView=v;
            rootLayout=v.findViewById(R.id.root_layout);
            imgStyle = v.findViewById(R.id.img_color);
            maskImg= v.findViewById(R.id.mask_img);
            imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap changes nothing, not even the selection.
                    if(bgListener!=null) {
                        int position=(int)v.getTag(R.id.tag_first_id);
                        VlogUConfig.BACKGROUND_SELECT=1;
                        int lastPos=seletPos;
                        seletPos=position;
                        bgListener.onClick(bgManager.getColorRes(position));
                        // Rebinding the old row hides its mask and rebinding the new row shows it;
                        // tapping the selected swatch rebinds that same row twice.
                        notifyItemChanged(lastPos);
                        notifyItemChanged(position);
                    }
                }
            });
            // Clips the swatch's outline with a 3 dp radius.
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(ScreenInfoUtil.dip2px(mContext,3f));
        }
    }

    private OnClickResListener bgListener;

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Rebinds only the row at seletPos, so its mask follows the current BACKGROUND_SELECT value.
     */
    public void updata(){
        notifyItemChanged(seletPos);
    }
}
