/*
 * Shows DIY stickers from a DiyStickerAssetsManager in a five-column grid and forwards taps, add
 * requests and deletions to the listener set by setOnTemplateIconItemClickListener. initData must
 * supply the manager before onCreateView, which hands it to the adapter. The hint text diy_txt is
 * visible only while the adapter holds at most one item, and is rechecked after each add or delete
 * click. addDataDiySticker and removeDataDiySticker do nothing once the adapter is gone.
 */
package com.pribelio.prox.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.DiyStickerAssetsManager;
import com.pribelio.prox.utils.LatticeItemDecoration;
import com.pribelio.prox.widgets.adapters.DiyStickerSelectAdapter;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class DiyStickerSelectGridFragment extends Fragment {
    private RecyclerView recyclerView;

    private DiyStickerSelectAdapter adapter;

    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    private DiyStickerAssetsManager manager;

    private TextView diy_txt;

    public void addDataDiySticker(){
        if(adapter != null){
            adapter.addData();
        }
    }

    /**
     * Empties the adapter, then detaches it and removes the grid's child views; the adapter field
     * is cleared, so later add or remove calls are skipped.
     */
    public void clearBitmapMemory(){
        if (adapter != null){
            adapter.clearAll();
        }
        adapter = null;
        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public void initData(DiyStickerAssetsManager manager){
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);
        recyclerView =  view.findViewById(R.id.recycler_view);
        diy_txt =  view.findViewById(R.id.diy_txt);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 6 dp spacing between items, with the column count 5 passed to match the grid.
        recyclerView.addItemDecoration(new LatticeItemDecoration(ScreenInfoUtil.dip2px(getContext(),6.0F),5));//设置item间距
        adapter = new DiyStickerSelectAdapter(getContext(),manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                if(listener != null){
                    // Adapter positions run one ahead of manager indexes: position 0 maps to no
                    // manager entry, and position 1 maps to getRes(0).
                    listener.onTemplateIconItemClick(manager.getRes(position-1));
                }
            }

            @Override
            public void onItemAddClick() {
                if(listener != null){
                    listener.onItemAddClick();
                }
                // A count above 1 means at least one item besides the first, so the hint is
                // hidden.
                if(adapter.getItemCount()>1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if(listener != null){
                    listener.onItemDelBtnClick(position);
                }
                if(adapter.getItemCount()>1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the starting hint state by the same rule the click callbacks use.
        if(adapter.getItemCount()>1){
            diy_txt.setVisibility(View.GONE);
        }else{
            diy_txt.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void removeDataDiySticker(int position){
        if(adapter != null){
            adapter.removeData(position);
        }
    }

    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
        this.listener = listener;
    }
}
