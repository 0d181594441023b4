/*
 * Lists DIY stickers from a DiyStickerAssetsManager after a fixed add button. Adapter position 0
 * is the add row, and position p shows the manager's item p-1, so the item count is the manager
 * count plus one. Taps reach a single OnItemClickListener as add, select or delete events carrying
 * adapter positions. addData and removeData change the manager first and notify afterwards, so the
 * count already matches when RecyclerView asks for it. Every sticker holder created is kept so
 * clearAll can release its image. clearAll then drops that list, so it must come after the last
 * holder is created.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private List<SelectViewHolder> holderList = new ArrayList<>();
    private DiyStickerAssetsManager stickrAssetsManager;

    /**
     * View type keys returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int SELECT_VIEW_HOLDER=1;
    private static int ADD_BTN_HOLDER=2;
    /**
     * Sets the fixed row height, 74dp converted to pixels, which both holder types apply to their
     * item view.
     */
    int actualHeight;

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager diyManager) {
        this.context = context;
        this.stickrAssetsManager=diyManager;
        this.actualHeight = ScreenInfoUtil.dip2px(context, 74F);
    }

    /**
     * Position 1 is the first sticker row, which is manager index 0, so the inserted row is
     * announced there.
     */
    public void addData() {
        stickrAssetsManager.addRes();
        notifyItemInserted(1);
    }

    /**
     * Takes an adapter position, so manager index is position minus 1. For example, removing row 3
     * removes manager item 2. Then rows 0 through the new count are rebound, which covers every
     * remaining row.
     */
    public void removeData(int position) {
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any other view type yields a null holder. getItemViewType only returns these two values.
        if(viewType==SELECT_VIEW_HOLDER){
            View view = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false);
            holder = new SelectViewHolder(view);
            holderList.add((SelectViewHolder)holder);
        }else if(viewType==ADD_BTN_HOLDER){
            View view= LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent, false);
            holder=new AddBtnHolder(view);
        }else{
            holder=null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SelectViewHolder) {
            SelectViewHolder selectViewHolder=(SelectViewHolder)holder;
            ImageAssetLoader.clearImage(selectViewHolder.img_icon);
            // Shifts past the add row. The cast requires the manager to hold ImgStickerRes items.
            ImgStickerRes imgStickerRes = (ImgStickerRes) (stickrAssetsManager.getRes(position - 1));
            Bitmap icon = imgStickerRes.getDiyIconBitmap();
            selectViewHolder.img_icon.setImageBitmap(icon);
            // Both listeners ask the holder's position at the tap, as rows move when one is added.
            // A listener set after binding reaches sticker rows only once they are rebound.
            if (listener != null) {
                selectViewHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
                selectViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(holder.getAdapterPosition());
                    }
                });
            }
        }else if(holder instanceof AddBtnHolder){
            AddBtnHolder addBtnHolder=(AddBtnHolder)holder;
            // This listener checks for a listener at tap time, so it reaches one set after
            // binding.
            addBtnHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onItemAddClick();
                    }
                }
            });
        }
    }

    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            ImageAssetLoader.clearImage(holderList.get(i).img_icon);
        }
        holderList.clear();
        // After this, creating a sticker holder would add to a null list.
        holderList = null;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Only position 0 is the add button; every other row is a sticker.
        if (position == 0) {
            type = ADD_BTN_HOLDER;
        } else {
            type = SELECT_VIEW_HOLDER;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Without a manager, only the add row is shown.
        return stickrAssetsManager!=null? stickrAssetsManager.getCount()+1:1;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout fl_icon;
        public FrameLayout delBtn;

        public BorderImageView img_icon;


        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = itemView.findViewById(R.id.fl_icon);
            img_icon = itemView.findViewById(R.id.img_icon);
            delBtn = itemView.findViewById(R.id.btn_del_item);
            // Forces width MATCH_PARENT (-1) and the fixed 74dp height, in place of the layout
            // root's own params.
            itemView.setLayoutParams(new  RecyclerView.LayoutParams(-1, actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn=itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new  RecyclerView.LayoutParams(-1, actualHeight));
        }
    }

    public interface OnItemClickListener {

        void onItemAddClick();

        void onItemClick(int position);

        void onItemDelBtnClick(int position);
    }
}
