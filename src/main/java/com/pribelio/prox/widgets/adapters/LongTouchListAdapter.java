/*
 * Turns a press held past the system long-press timeout into an onItemDown call, and its release
 * or cancel into a matching onItemUp, for the items of WBManager. Each holder keeps its own
 * delayed press task and held flag, both created once in onCreateViewHolder. An onItemUp is sent
 * only after an onItemDown from the same holder.
 */
package com.pribelio.prox.widgets.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.widgets.OnItemTouchListener;

import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Effects to paint over time: holding an item down (a long press) starts it, letting go ends it.
 */
public class LongTouchListAdapter extends RecyclerView.Adapter<ResIconHolder> {
    private final WBManager manager;
    private OnItemTouchListener listener;

    public LongTouchListAdapter(Context context, WBManager manager) {
        this.manager = manager;
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public ResIconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ResIconHolder holder = new ResIconHolder(parent);
        // A one-element array, so the lambdas can change it. It is true only between a delivered
        // onItemDown and its onItemUp.
        boolean[] held = new boolean[1];
        Runnable press = () -> {
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                held[0] = true;
                listener.onItemDown(manager.getRes(position), position);
            }
        };
        holder.iconLayout.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // If the finger lifts before the timeout, removeCallbacks below drops this
                    // task and held stays false, so a short tap reports neither call.
                    v.postDelayed(press, ViewConfiguration.getLongPressTimeout());
                    // Returning true claims the gesture, so the UP or CANCEL that ends it also
                    // reaches this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(press);
                    if (held[0]) {
                        held[0] = false;
                        int position = holder.getAdapterPosition();
                        // A holder no longer bound at release reports NO_POSITION with a null
                        // resource.
                        listener.onItemUp(position == RecyclerView.NO_POSITION ? null : manager.getRes(position), position);
                    }
                    return true;
                default:
                    return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ResIconHolder holder, int position) {
        holder.bind(manager.getRes(position), false);
    }
}
