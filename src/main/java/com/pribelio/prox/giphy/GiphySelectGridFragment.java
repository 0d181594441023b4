/*
 * Shows the stickers held by a GiphyAssetsManager in a five-column RecyclerView grid and forwards
 * search, pick and delete taps to a StickerSelectGridFragment listener. initData must run before
 * onCreateView, because the view step hands the stored manager to a new GiphyStickerSelectAdapter
 * and later maps taps back through it. A text label and logo are shown or hidden by the adapter's
 * item count once when the view is built and again after every search or delete tap.
 * clearBitmapMemory tears the adapter down, and a later onCreateView builds a fresh one.
 */
package com.pribelio.prox.giphy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobi.giphy.resources.GiphyAssetsManager;
import com.mobi.giphy.widgets.adpter.GiphyStickerSelectAdapter;
import com.pribelio.prox.R;
import com.pribelio.prox.utils.LatticeItemDecoration;
import com.pribelio.prox.widgets.StickerSelectGridFragment;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class GiphySelectGridFragment extends Fragment {
    private RecyclerView recyclerView;

    private GiphyStickerSelectAdapter adapter;
    private GiphyAssetsManager manager;
    private TextView diy_txt;
    private ImageView giphy_logo;

    /**
     * Clears the adapter's items, drops the reference and detaches it from the grid; until
     * onCreateView runs again, removeDataGiphySticker does nothing.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    public static enum MusicType {
        GIPHY
    }


    /**
     * Logs manager.getCount(), so a null manager throws here rather than later in onCreateView.
     */
    public void initData(GiphyAssetsManager manager) {
        this.manager = manager;
        Log.i("manager", "initData: " + manager.getCount());
    }

    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        diy_txt = view.findViewById(R.id.giphy_txt);
        giphy_logo = view.findViewById(R.id.giphy_logo);
        // Span count 5 matches the column count given to LatticeItemDecoration below, which spaces
        // cells 6 dp apart.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GiphyStickerSelectAdapter(getContext());
        adapter.setSelectViewHolder(manager);
        recyclerView.addItemDecoration(new LatticeItemDecoration(ScreenInfoUtil.dpToPx(getContext(), 6.0F), 5));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onGiphySearchClick() {
                if (listener != null) {
                    listener.onGiphySearchClick();
                }
                // The label and logo show only while the adapter holds one item or fewer; with two
                // or more they are hidden.
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    // The adapter position is one ahead of the manager index: a tap at position 1
                    // looks up manager.getRes(0).
                    listener.onTemplateIconItemClick(manager.getRes(position - 1));
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if (listener != null) {
                    // Unlike onItemClick, the adapter position goes to the listener unshifted.
                    listener.onItemDelBtnClick(position);
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sets the starting state before any tap, using the item count of the freshly built
        // adapter.
        if (adapter.getItemCount() > 1) {
            diy_txt.setVisibility(View.GONE);
            giphy_logo.setVisibility(View.GONE);
        } else {
            diy_txt.setVisibility(View.VISIBLE);
            giphy_logo.setVisibility(View.VISIBLE);
        }
        return view;
    }


    public void removeDataGiphySticker(int pos) {
        if (adapter != null) {
            adapter.removeData(pos);
        }
    }


    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

}
