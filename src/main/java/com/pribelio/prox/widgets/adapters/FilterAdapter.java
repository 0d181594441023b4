/*
 * Lists the filters from the FilterItemMananger singleton and highlights the one at selectedPos. A
 * tap on an icon selects that row, rebinds every row so the old highlight clears, and passes the
 * row's resource to the listener if one is set.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.resources.FilterItemMananger;

/** The filters a clip can be shown with, one selected. */
public class FilterAdapter extends RecyclerView.Adapter<ResIconHolder> {
    private final FilterItemMananger manager;
    private OnClickResListener listener;
    /**
     * Starts at 0, so the first filter is highlighted until told otherwise.
     */
    private int selectedPos;

    public FilterAdapter(Context context) {
        manager = FilterItemMananger.getInstance(context);
    }

    public void setResListener(OnClickResListener listener) {
        this.listener = listener;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public ResIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResIconHolder holder = new ResIconHolder(parent);
        holder.iconLayout.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes while the holder is being removed or the data is changing; such
            // taps are ignored.
            if (position != RecyclerView.NO_POSITION) {
                setSelectedPos(position);
                if (listener != null) {
                    listener.onClick(manager.getRes(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ResIconHolder holder, int position) {
        holder.bind(manager.getRes(position), position == selectedPos);
    }
}
