/*
 * Binds each MusicRes of an AudioEffectManager to a row showing icon, name, duration, a play
 * indicator and an add button. selectPosition marks the one row drawn as selected with the
 * animated indicator, and isPlayLoading decides whether that animation runs or is paused. A tap on
 * a row goes to an AdapterView.OnItemClickListener. A tap on the add button hands the row's
 * MusicRes to OnAudioEffectsListener. Both read the position bound into the row. Every holder
 * created is kept in holderList so clearAll can clear their icons.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.AudioEffectManager;
import com.pribelio.prox.view.audioload.AVLoadingIndicatorView;
import com.pribelio.prox.widgets.AudioEffectsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class AudioEffectsCridAdapter extends RecyclerView.Adapter<AudioEffectsCridAdapter.SelectViewHolder> {

    private Context context;

    /**
     * A null manager gives zero rows.
     */
    private AudioEffectManager stickrAssetsManager;

    /**
     * Every holder built by onCreateViewHolder; clearAll empties it and sets it to null.
     */
    private List<SelectViewHolder> holderList = new ArrayList<>();

    /**
     * Row shown as selected, or -1 for none. Callers that change it must notify the adapter
     * themselves for rows to redraw.
     */
    public int selectPosition = -1;

    private SimpleDateFormat formatter;

    int actualWidth;

    public boolean isPlayLoading = true;

    AudioEffectsView.OnAudioEffectsListener onAudioEffectsListener;//音频回调

    public AudioEffectsCridAdapter(Context context, AudioEffectManager stickrAssetsManager, AudioEffectsView.OnAudioEffectsListener onAudioEffectsListener) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        // Formats a duration in milliseconds as seconds.milliseconds. GMT keeps the local offset
        // out, e.g. 1234 ms gives "01.234" and 50 ms gives "00.050". Whole minutes are put in front
        // when binding, so 61234 ms gives "1:01.234".
        formatter = new SimpleDateFormat("ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        actualWidth = ScreenInfoUtil.dip2px(context, 70);
        this.onAudioEffectsListener = onAudioEffectsListener;
    }

    /**
     * Clears each tracked icon through ImageAssetLoader, then drops the list.
     */
    public void clearAll() {
        for (int i = 0; i < holderList.size(); i++) {
            ImageAssetLoader.clearImage(holderList.get(i).imgIcon);
        }
        holderList.clear();
        holderList = null;
    }

    public boolean isPlayLoading() {
        return isPlayLoading;
    }

    public void setPlayLoading(boolean playLoading) {
        isPlayLoading = playLoading;
    }

    @Override
    public int getItemCount() {
        if (stickrAssetsManager != null)
            return stickrAssetsManager.getCount();
        else
            return 0;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    AdapterView.OnItemClickListener listener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so SelectViewHolder always gets type 0 and an 8 dp top margin.
        return 0;
    }

    @Override
    public void onBindViewHolder(final SelectViewHolder holder, final int position) {

        holder.tvName.setText(stickrAssetsManager.getRes(position).getName());//设置名字

        // Clears whatever the loader put on this recycled ImageView before the new icon is set.
        ImageAssetLoader.clearImage(holder.imgIcon);
        final MusicRes musicRes = (MusicRes) stickrAssetsManager.getRes(position);

        Bitmap icon = musicRes.getIconBitmap();
        holder.imgIcon.setImageBitmap(icon);

        // The add button's listener lives in the holder, so the current row index travels in this
        // tag and is updated on every rebind.
        holder.btnAdd.setTag(R.id.tag_first_id, position);
        // A row gets a click handler only if a listener exists at bind time; rows bound earlier
        // get one when rebound. The listener receives a null parent and the position as both
        // position and id.
        if (listener != null) {
            holder.itemView.setTag(R.id.tag_first_id, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(null, v, position, position);
                }
            });
        }

        // Zero or negative lengths show "00:00".
        if (musicRes.getMusicTotalTime() <= 0) {
            holder.tvTime.setText("00:00");
        } else {
            // Whole minutes come from integer division, and the formatter supplies the seconds
            // within the minute, e.g. 125500 ms gives 2 and "05.500", shown as "2:05.500".
            int minutes = musicRes.getMusicTotalTime() / 60000;
            holder.tvTime.setText((minutes > 0 ? minutes + ":" : "") + formatter.format(musicRes.getMusicTotalTime()));
        }

        // Both branches set every state view, because a recycled holder may still show the other
        // state.
        if (selectPosition == position) {
            holder.imgPlayAnim.setVisibility(View.VISIBLE);
            holder.imgPlayIcon.setVisibility(View.GONE);
            holder.imgAdd.setImageResource(R.mipmap.img_music_use2);
            holder.frameLayout1.setBackgroundResource(R.drawable.shape_item_audio_effects_select);
        } else {
            holder.imgPlayAnim.setVisibility(View.GONE);
            holder.imgPlayIcon.setVisibility(View.VISIBLE);
            holder.imgAdd.setImageResource(R.mipmap.img_music_use1);
            holder.frameLayout1.setBackgroundResource(R.drawable.shape_item_audio_effects_not_select);
        }

        //控制播放动画
        if (position == selectPosition) {
            // On the selected row, true lets the animation run and false pauses it; other rows are
            // left alone.
            if (isPlayLoading) {
                holder.imgPlayAnim.pauseAnimation(false);
            } else {
                holder.imgPlayAnim.pauseAnimation(true);
            }
        }

    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.view_audio_effects_crid_item, parent, false);
        SelectViewHolder holder = new SelectViewHolder(view, viewType);
        // Each new holder is tracked for clearAll.
        holderList.add(holder);
        return holder;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public ImageView imgPlayIcon;
        public ImageView imgAdd;
        public TextView tvName;
        public TextView tvTime;
        public AVLoadingIndicatorView imgPlayAnim;
        public FrameLayout frameLayout1;
        public FrameLayout btnAdd;

        public SelectViewHolder(View view, int type) {
            super(view);
            imgIcon = view.findViewById(R.id.img_icon);
            imgPlayIcon = view.findViewById(R.id.img_play_icon);
            imgAdd = view.findViewById(R.id.img_add);
            imgPlayAnim = view.findViewById(R.id.img_play_anim);
            tvName = view.findViewById(R.id.tv_name);
            tvTime = view.findViewById(R.id.tv_time);
            frameLayout1 = view.findViewById(R.id.frameLayout1);
            btnAdd = view.findViewById(R.id.btn_add);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Type 0 gives an 8 dp top margin and any other type 10 dp.
            layoutParams.topMargin = ScreenInfoUtil.dip2px(context, type == 0 ? 8 : 10);//第一个view顶部边距
            view.setLayoutParams(layoutParams);

            btnAdd.setOnClickListener(v -> {

                if (onAudioEffectsListener != null) {
                    // Reads the index stored on the button in onBindViewHolder.
                    int position = (int) v.getTag(R.id.tag_first_id);
                    onAudioEffectsListener.onAddAudioEffect((MusicRes) stickrAssetsManager.getRes(position));
                }
            });

        }
    }

}
