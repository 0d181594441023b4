/*
 * Shows each saved project draft as a grid cell, plus one extra cell after the last draft when an
 * ad view is set. A cell's cover and length are read on GalleryAdapter's LOADER pool the first
 * time it is bound; the main thread then redraws it after looking the item up again. Selection
 * mode lives in the static SysConfig.isDraftIsSelest: a long press turns it on and checks that
 * draft, taps then toggle the check flag, and cancelCheckbox turns it off. Deleting removes a
 * draft from storage and from the list together. Taps go to the listener, which is called without
 * a null check and so must be set first.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/** The drafts grid: cover, length and save time, edit and delete buttons, a check box while selecting, and an optional ad cell last. */
public class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the ad cell; draft cells use 0.
     */
    private static final int TYPE_AD = 1;
    private final Context context;
    /**
     * Synchronized because loads touch items from worker threads; each entry wraps one draft with
     * its check flag and lazily read cover.
     */
    private final List<ProjectDraftDraft> draftManagers = Collections.synchronizedList(new ArrayList<>());
    private final int iconSize;
    private DraftAdapterListener listener;
    private View adView;

    /** A listed draft: flag 1 when checked; its cover and length once read. */
    public static class ProjectDraftDraft {
        private final ProjectDraft draft;
        private int flag;
        private Bitmap cover;
        private String length = "";
        /**
         * Set on first bind, so each item is read at most once however often it is rebound.
         */
        private boolean loading;

        public ProjectDraftDraft(ProjectDraft draft, int flag) {
            this.draft = draft;
            this.flag = flag;
        }

        /** Reads the draft's project: the first part's first frame or picture, and the whole length. */
        private void load(Context context, int size) {
            try {
                VideoProject project = draft.restoreProject(context);
                // If restoreProject throws, the catch leaves length empty and cover null, and the
                // cell keeps showing them.
                length = project.formatTime(project.getDuration());
                VideoPart first = project.getVideoPart(0);
                if (first != null) {
                    // GalleryAdapter.frame scales the cover so its longer side is at most size.
                    cover = GalleryAdapter.frame(first.getVideoSource(), first.getStartFrameIndex(), size);
                }
                // The sources of every part are released after reading, since only the cover and
                // length are kept.
                for (VideoPart part : project.getVideoParts()) {
                    part.getVideoSource().release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface DraftAdapterListener {
        void onClickDraftDel(ProjectDraft draft, int position);

        void onClickDraftEdit(ProjectDraft draft);

        void onClickItem(ProjectDraft draft);

        void onLongClickItem(ProjectDraft draft);
    }

    public DraftAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        // Cell side is the screen width less 30 dp, split among the columns: 1080 px wide, 30 dp
        // as 90 px and 3 columns give (1080 - 90) / 3 = 330.
        iconSize = (ScreenInfoUtil.screenWidth(context) - ScreenInfoUtil.dip2px(context, 30)) / layoutManager.getSpanCount();
    }

    public List<ProjectDraftDraft> getDraftManagers() {
        return draftManagers;
    }

    public void setDraftAdapterListener(DraftAdapterListener listener) {
        this.listener = listener;
    }

    public void setAdView(View adView) {
        this.adView = adView;
        notifyDataSetChanged();
    }

    /** True while any draft is checked, so selection goes on. */
    public boolean checkCheckbox() {
        for (ProjectDraftDraft item : draftManagers) {
            if (item.flag == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelectAll() {
        for (ProjectDraftDraft item : draftManagers) {
            if (item.flag != 1) {
                return false;
            }
        }
        // An empty list counts as not all selected, so selecAll on no drafts sets flag 1 on
        // nothing.
        return !draftManagers.isEmpty();
    }

    /** Checks every draft, or unchecks them all when all were checked. */
    public void selecAll() {
        // The flag is chosen once before the loop, so a partly checked list becomes fully checked.
        int flag = isSelectAll() ? 0 : 1;
        for (ProjectDraftDraft item : draftManagers) {
            item.flag = flag;
        }
        notifyDataSetChanged();
    }

    /** Leaves selection with nothing checked. */
    public void cancelCheckbox() {
        SysConfig.isDraftIsSelest = false;
        for (ProjectDraftDraft item : draftManagers) {
            item.flag = 0;
        }
        notifyDataSetChanged();
    }

    /** Deletes the checked drafts from storage and from the list. */
    public void delSelectProjectDrafts() {
        // Iterates over a copy so that removing from draftManagers does not disturb the loop.
        for (ProjectDraftDraft item : new ArrayList<>(draftManagers)) {
            if (item.flag == 1) {
                item.draft.delete();
                draftManagers.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public void delProjectDraft(ProjectDraft draft, int position) {
        draft.delete();
        // The ad cell sits after all drafts, so a draft's adapter position equals its list index.
        draftManagers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // The ad cell is counted only when an ad view exists; it takes position
        // draftManagers.size().
        return draftManagers.size() + (adView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last draft is the ad cell; all others are drafts.
        return position == draftManagers.size() ? TYPE_AD : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new RecyclerView.ViewHolder(new FrameLayout(context)) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_draft, parent, false);
        // The cover box is fixed at iconSize tall so cells line up before their covers load.
        view.findViewById(R.id.draft_cover_layout).getLayoutParams().height = iconSize;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof Holder)) {
            FrameLayout frame = (FrameLayout) viewHolder.itemView;
            frame.removeAllViews();
            // A view can have only one parent, so the ad is taken off its previous cell before
            // being added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
            return;
        }
        Holder holder = (Holder) viewHolder;
        ProjectDraftDraft item = draftManagers.get(position);
        holder.cover.setImageBitmap(item.cover);
        holder.length.setText(item.length);
        holder.time.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(item.draft.getSaveTime())));
        // The check box shows only in selection mode; the flag picks the checked or unchecked
        // image.
        holder.check.setVisibility(SysConfig.isDraftIsSelest ? View.VISIBLE : View.GONE);
        holder.check.setImageResource(item.flag == 1 ? R.mipmap.img_choose : R.mipmap.img_notchoose);
        if (!item.loading) {
            item.loading = true;
            // Loads off the main thread, then posts the redraw to the main thread. indexOf finds
            // the item's current position, since deletions may have moved it; -1 means it was
            // removed meanwhile, and nothing is redrawn.
            GalleryAdapter.LOADER.execute(() -> {
                item.load(context, iconSize);
                GalleryAdapter.MAIN.post(() -> {
                    int index = draftManagers.indexOf(item);
                    if (index >= 0) {
                        notifyItemChanged(index);
                    }
                });
            });
        }
        holder.itemView.setOnClickListener(v -> {
            if (SysConfig.isDraftIsSelest) {
                // Toggles 0 to 1 or 1 to 0; the listener hears of the tap in either mode.
                item.flag = 1 - item.flag;
                notifyItemChanged(holder.getAdapterPosition());
            }
            listener.onClickItem(item.draft);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // A long press enters selection mode with this draft checked; every cell is rebound so
            // all of them show their check box.
            SysConfig.isDraftIsSelest = true;
            item.flag = 1;
            notifyDataSetChanged();
            listener.onLongClickItem(item.draft);
            return true;
        });
        // Reads the holder's position at tap time rather than the bound one, since rows above it
        // may have been removed.
        holder.del.setOnClickListener(v -> listener.onClickDraftDel(item.draft, holder.getAdapterPosition()));
        holder.edit.setOnClickListener(v -> listener.onClickDraftEdit(item.draft));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView check;
        final TextView length;
        final TextView time;
        final View del;
        final View edit;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.draft_cover);
            check = view.findViewById(R.id.draft_check);
            length = view.findViewById(R.id.draft_length);
            time = view.findViewById(R.id.draft_time);
            del = view.findViewById(R.id.draft_del);
            edit = view.findViewById(R.id.draft_edit);
        }
    }
}
