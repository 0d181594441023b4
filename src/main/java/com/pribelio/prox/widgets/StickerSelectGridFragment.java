/*
 * Shows the stickers of a VideoStickerManager in a four-column grid and forwards a tapped
 * sticker's resource to a listener. initData has to supply the manager before onCreateView,
 * because the adapter is built from it there and clicks look up manager.getRes by position. On
 * destroy, the adapter is cleared and detached from the RecyclerView.
 */
package com.pribelio.prox.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.VideoStickerManager;
import com.pribelio.prox.widgets.adapters.StickerSelectAdapter;

import mobi.alriro.lib.resource.WBRes;

public class StickerSelectGridFragment extends Fragment {

    private VideoStickerManager manager;
    private RecyclerView recyclerView;
    private StickerSelectAdapter adapter;
    private OnStickerIconItemClickListener listener;

    /**
     * Can be called repeatedly: the adapter is nulled after clearing, and both fields are checked
     * before use.
     */
    public void clearBitmapMemory(){
        if(adapter!=null){
            adapter.clearAll();
        }
        adapter=null;
        if(recyclerView!=null){
            // Detaching the adapter and dropping child views lets the grid let go of its item
            // views.
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

    }

    public void initData(VideoStickerManager manager) {
        this.manager = manager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerSelectAdapter(getContext(),manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    // The clicked position indexes straight into the manager, so adapter positions
                    // must follow the manager's order.
                    listener.onTemplateIconItemClick(manager.getRes(i));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the fragment's own teardown, so grid contents are released even when the view
        // is not recreated.
        clearBitmapMemory();
    }

    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Of these callbacks, this fragment invokes only onTemplateIconItemClick.
     */
    public interface OnStickerIconItemClickListener {
        void onTemplateIconItemClick(WBRes res);
        void onItemDelBtnClick(int position);
        void onItemAddClick();
        void onGiphySearchClick();
    }


}
