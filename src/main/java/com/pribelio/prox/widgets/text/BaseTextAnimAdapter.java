/*
 * Grid adapter that shows one square icon per AnimTextRes and tracks a single selected position,
 * whose cell shows the resource's selected icon instead of its normal one. A tap moves the
 * selection, rebinds the old and the new cell, and passes the resource to the listener. Taps do
 * nothing until setListener has been called. Each holder it creates is kept in holderList so
 * release() can clear their image views even when they are off screen.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BaseTextAnimAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AnimTextRes> transResList;
    /**
     * -1 means no cell is selected.
     */
    private int selectedPos = -1;
    private int itemSize;
    BaseTextAnimAdapterListener listener;
    private List<MyHolder> holderList;

    public BaseTextAnimAdapter(Context context,
             List<AnimTextRes> transResList) {
        this.context = context;
        holderList = new ArrayList<>();
        this.transResList = transResList;
        // Cell side in pixels is one sixth of the screen width, to match a six-column grid; for
        // example, a 1080 px screen gives 180 px cells.
        itemSize = ScreenInfoUtil.getScreenWidth(context)/6;
    }

    /**
     * Height of the list counted in rows of six, with at least one row. For example, 12 items
     * give 2 rows (360 px at 180 px cells), and 3 items still give 1 row.
     */
    public int getHeight(){
        int size = (getItemCount() + 5)/6;
        // An empty list gives (0 + 5) / 6 = 0, which is raised to one row here.
        if(size == 0) size = 1;
        return size*itemSize;
    }

    @Override
    public int getItemCount() {
        return transResList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the root gets no layout params from XML; the next line sets the
        // fixed square size.
        View v = layoutInflater.inflate(R.layout.layout_text_anim_item, null, true);
        v.setLayoutParams(new RecyclerView.LayoutParams(itemSize,itemSize));
        MyHolder result = new MyHolder(v);
        holderList.add(result);
        return result;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        // A holder can be reused for another position, so its previous image is cleared before the
        // new icon is set.
        ImageAssetLoader.recycleImageView(myHolder.item);
        final AnimTextRes transRes = transResList.get(position);
        if(selectedPos == position){
            myHolder.item.setImageBitmap(transRes.getSelectedIcon());
        }else{
            myHolder.item.setImageBitmap(transRes.getIconBitmap());
        }
        myHolder.itemView.setTag(transRes);
        // The lambda captures the position it was bound with, and the selection changes only while
        // a listener is set.
        myHolder.itemView.setOnClickListener(view -> {
            if(null != listener){
                int old = selectedPos;
                selectedPos = position;
                // Both cells are rebound, so the old one goes back to its normal icon and the new
                // one shows its selected icon.
                notifyItemChanged(old);
                notifyItemChanged(position);
                listener.onSelectAnim(transRes);
            }
        });
    }

    public void release(){
        for (MyHolder holder: holderList) {
            ImageAssetLoader.recycleImageView(holder.item);
        }
        holderList.clear();
    }


    public void setIsVipPRo(boolean isVipPRo) {
        notifyDataSetChanged();
    }

    public void setListener(BaseTextAnimAdapterListener listener) {
        this.listener = listener;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.img_anim_icon);
        }
    }

    /**
     * Rebinds the previous cell, and also the new one unless pos is -1, so passing -1 clears the
     * highlight.
     */
    public void setSelectedPos(int pos) {
        int old = selectedPos;
        selectedPos = pos;
        notifyItemChanged(old);
        if(selectedPos != -1){
            notifyItemChanged(pos);
        }
    }

    /**
     * Keeps the last entry whose animation class equals the class of the sticker's current
     * animation. If no entry matches, the previous selection stays. Every cell is rebound because
     * the selection can move anywhere in the list.
     */
    public void setSelectedSticker(AnimTextSticker sticker) {
        for (int i=0; i<transResList.size(); i++) {
            if(sticker.getAnimText().getClass() == transResList.get(i).getAnimClass()){
                selectedPos = i;
            }
        }
        notifyDataSetChanged();
    }

    public interface BaseTextAnimAdapterListener {
        void onSelectAnim(AnimTextRes transRes);
    }
}
