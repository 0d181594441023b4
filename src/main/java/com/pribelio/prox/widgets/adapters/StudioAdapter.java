/*
 * Shows a mixed list in which each VideoItemInfo is a work row and every other entry is an ad cell
 * holding the one adView. Button listeners are attached once per holder and look the work up by
 * the holder's current position. Audio play state lives in playing, together with
 * MediaPlayManager: play starts or stops it, stopMusicPlayService clears it, and bind reads it to
 * label the button. Video covers load once per path into covers.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.media.MediaPlayManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * The saved works, two a row, each with play, share and delete; the Integer 1 in the list marks
 * the ad cell. An MP3 plays right here; a second tap stops it.
 */
public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Told which button of which work was tapped. */
    public interface StudioAdapterListener {
        void onPlayBtnClick(VideoItemInfo info);

        void onShareBtnClick(VideoItemInfo info);

        void onDelBtnClick(VideoItemInfo info, int position);
    }

    private static final int WORK = 0;
    private static final int AD = 1;
    private final Context context;
    private final List<Object> items;
    private StudioAdapterListener listener;
    private View adView;
    /**
     * The work whose audio MediaPlayManager is playing, or null. It is compared by identity when
     * binding and deleting.
     */
    private VideoItemInfo playing;
    /**
     * Maps a path to its cover. A path with a null value has its load already started.
     */
    private final Map<String, Bitmap> covers = new HashMap<>();

    public StudioAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /** Stops an MP3 that plays. */
    public void stopMusicPlayService() {
        MediaPlayManager.getInstance().release();
        playing = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a VideoItemInfo is treated as an ad, not only the Integer marker.
        return items.get(position) instanceof VideoItemInfo ? WORK : AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == WORK
                ? LayoutInflater.from(context).inflate(R.layout.item_studio, parent, false)
                : new FrameLayout(context);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (viewType == WORK) {
            view.findViewById(R.id.btn_play).setOnClickListener(v -> play(holder.getAdapterPosition()));
            view.findViewById(R.id.btn_share).setOnClickListener(v -> {
                VideoItemInfo info = work(holder.getAdapterPosition());
                if (info != null && listener != null) {
                    listener.onShareBtnClick(info);
                }
            });
            view.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                VideoItemInfo info = work(position);
                if (info != null && listener != null) {
                    // A work's audio is stopped before the host is told to delete it, so playing
                    // does not keep pointing at it.
                    if (info == playing) {
                        stopMusicPlayService();
                    }
                    listener.onDelBtnClick(info, position);
                }
            });
        }
        return holder;
    }

    private VideoItemInfo work(int position) {
        // The bounds and type checks turn NO_POSITION, a list that shrank, or an ad entry into
        // null.
        return position >= 0 && position < items.size() && items.get(position) instanceof VideoItemInfo
                ? (VideoItemInfo) items.get(position) : null;
    }

    private void play(int position) {
        VideoItemInfo info = work(position);
        if (info == null) {
            return;
        }
        if (!info.isVideo()) {
            // Tapping the playing work again stops it: stop is true, the player is released and
            // playing stays null. Tapping another work releases the current one and plays the new
            // one, which is recorded only if play reports success.
            boolean stop = info == playing;
            stopMusicPlayService();
            if (!stop && MediaPlayManager.getInstance().play(info.getPath())) {
                playing = info;
            }
            // Every row is redrawn, so the old row's button goes back to Play and the new row's
            // button shows Stop.
            notifyDataSetChanged();
        }
        // The listener hears every play tap, for video as well as audio.
        if (listener != null) {
            listener.onPlayBtnClick(info);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == AD) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            cell.removeAllViews();
            // The one adView can be in only one parent at a time. This cell is emptied first, so
            // rebinding the same cell re-adds the view. A cell bound while the view sits in
            // another cell stays empty.
            if (adView != null && adView.getParent() == null) {
                cell.addView(adView);
            }
            return;
        }
        VideoItemInfo info = (VideoItemInfo) items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(info.getName());
        ((TextView) holder.itemView.findViewById(R.id.btn_play)).setText(info == playing ? R.string.stop : R.string.play);
        ImageView cover = holder.itemView.findViewById(R.id.img_cover);
        cover.setTag(info.getPath());
        cover.setImageBitmap(covers.get(info.getPath()));
        if (info.isVideo() && !covers.containsKey(info.getPath())) {
            // Marking the path before loading keeps later binds of the same path from starting
            // another load.
            covers.put(info.getPath(), null);
            int size = ScreenInfoUtil.screenWidth(context) / 2;
            GalleryAdapter.load(cover, info.getPath(), covers, () -> GalleryAdapter.thumbnail(info, size));
        }
    }
}
