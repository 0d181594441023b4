/*
 * Lists TransManager's transitions with the one at selectedPos highlighted; -1 highlights none. A
 * tap goes through onTap, which ignores it while setCanClick(false) holds. For a paid item it
 * shows the locked prompt without selecting. Otherwise it steps an already selected group to its
 * next member, selects the item and tells the listener. The RecyclerView given at attach is kept
 * so that release can reach the holders on screen.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.resources.TransGroupRes;
import com.pribelio.prox.resources.TransManager;
import com.pribelio.prox.utils.PaidMaterial;

import mobi.alriro.ffplayerlib.resource.TransRes;

/**
 * The transitions, one selected (-1 for none). Tapping the selected group moves it on to its
 * next member; a paid transition only offers its ad.
 */
public class TransAdapter extends RecyclerView.Adapter<ResIconHolder> {
    /** Told which transition was chosen. */
    public interface ChangeTransListener {
        void changeTransRes(TransRes res);
    }

    private final Context context;
    private final TransManager manager;
    private ChangeTransListener listener;
    private int selectedPos = -1;
    private boolean canClick = true;
    private RecyclerView recyclerView;

    public TransAdapter(Context context) {
        this.context = context;
        manager = TransManager.getInstance(context);
    }

    public void setListener(ChangeTransListener listener) {
        this.listener = listener;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public ResIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResIconHolder holder = new ResIconHolder(parent);
        holder.iconLayout.setOnClickListener(v -> onTap(holder.getAdapterPosition()));
        return holder;
    }

    private void onTap(int position) {
        // NO_POSITION comes from a holder no longer bound to an item.
        if (!canClick || position == RecyclerView.NO_POSITION) {
            return;
        }
        TransRes res = (TransRes) manager.getRes(position);
        // A locked item keeps the old selection, and the listener is not told.
        if (PaidMaterial.isLocked(res)) {
            PaidMaterial.showLocked(context, res);
            return;
        }
        // A first tap on a group only selects it. A second tap cycles it: with 3 members, member 2
        // moves to (2 + 1) % 3 = 0.
        if (res instanceof TransGroupRes && position == selectedPos) {
            TransGroupRes group = (TransGroupRes) res;
            group.setNowRes((group.indexOf(group.getNowRes()) + 1) % group.getCount());
        }
        setSelectedPos(position);
        if (listener != null) {
            listener.changeTransRes(res);
        }
    }

    @Override
    public void onBindViewHolder(ResIconHolder holder, int position) {
        holder.bind(manager.getRes(position), position == selectedPos);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Frees the icons shown. */
    public void release() {
        if (recyclerView == null) {
            return;
        }
        // Only the holders attached as children are released. Holders held off screen by the
        // RecyclerView are not visited.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ((ResIconHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).release();
        }
    }
}
