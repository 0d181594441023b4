/*
 * Shows one page of audio effects as a four-column grid and plays a preview of the effect the user
 * taps. initData must supply the manager and listener before onCreateView. onCreateView builds the
 * adapter from them and starts a background thread that prepares each effect once to record its
 * duration, posting a row refresh to the main thread after each one. A single MusicMediaPlayer is
 * created on the first tap and reused. stopPlay halts it and clears the selection, while release
 * and onDestroy also drop the player and tear down the adapter.
 */
package com.pribelio.prox.widgets;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.mediaplayer.MusicMediaPlayer;
import com.pribelio.prox.resources.AudioEffectManager;
import com.pribelio.prox.widgets.adapters.AudioEffectsCridAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AudioEffectsGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private AudioEffectsCridAdapter adapter;

    private AudioEffectsView.OnAudioEffectsListener onAudioEffectsListener;

    private MusicMediaPlayer playService;
    private Handler handler;

    private AudioEffectManager manager;

    public void initData(AudioEffectManager manager, AudioEffectsView.OnAudioEffectsListener listener) {
        this.manager = manager;
        onAudioEffectsListener = listener;
    }

    /**
     * Empties the adapter and detaches it from the list. The background thread and the completion
     * callback both check for the null adapter before touching rows.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.audio_effect_grid_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioEffectsCridAdapter(getContext(), manager, onAudioEffectsListener);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(((parent, view, position, id) -> {
            // Any preview already playing is stopped first, so at most one effect sounds at a time
            // and tapping the playing item silences it.
            if (playService == null) {
                playService = new MusicMediaPlayer(getContext());
            } else if (playService.isPlaying()) {
                playService.stop();
            }
            // Re-registered on every tap; when a preview finishes on its own, the highlight is
            // cleared.
            playService.setOnCompletionListener(mp -> {
                if (adapter != null) {
                    adapter.setSelectPosition(-1);
                    adapter.notifyDataSetChanged();
                }
            });

            // Example: with item 3 selected, tapping 3 clears the selection and the loading flag.
            // Tapping 5 instead selects 5, shows it loading and starts its asset about 100 ms
            // later.
            if (adapter.getSelectPosition() == position) {
                adapter.setSelectPosition(-1);
                adapter.setPlayLoading(false);
                adapter.notifyDataSetChanged();
            } else {
                handler.postDelayed(() -> {
                    // The player may have been dropped by release or onDestroy during the 100 ms
                    // delay, so it is checked again.
                    if (playService != null) {
                        playService.setCurrentMusicAsset(((MusicRes) manager.getRes(position)).getMusicAssetsPath());
                        playService.start();
                    }
                }, 100);

                adapter.setSelectPosition(position);
                adapter.setPlayLoading(true);
                adapter.notifyDataSetChanged();
            }
        }));
        // Created on the main thread before the loader thread starts, because the thread posts its
        // row refreshes through it.
        handler = new Handler();

        // Runs off the main thread because preparing every asset in turn would block the UI; it
        // returns at once if initData supplied no manager.
        new Thread(()->{
            if(manager == null) return;

            MusicMediaPlayer mMediaPlayer = null;
            for(int i=0;i<manager.getCount();i++) {
                if(mMediaPlayer == null) {
                    mMediaPlayer = new MusicMediaPlayer(getContext());
                }else if(mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.setCurrentMusicAsset(((MusicRes) manager.getRes(i)).getMusicAssetsPath());
                // Preparing the asset is what lets getDuration report its length, which is stored
                // on the MusicRes before its row is refreshed.
                mMediaPlayer.prepare();
                ((MusicRes) manager.getRes(i)).setMusicTotalTime(mMediaPlayer.getDuration());
                final int finalI = i;
                handler.post(()->{
                    // The adapter may already have been cleared by release or onDestroy while the
                    // loop runs.
                    if(adapter != null) {
                        adapter.notifyItemChanged(finalI);
                    }
                });
            }
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        }).start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playService != null) {
            playService.stop();
            playService = null;
        }
        clearBitmapMemory();
    }
    public void release(){
        if (playService != null) {
            playService.stop() ;
            playService = null;
        }
        clearBitmapMemory();
    }

    /**
     * Keeps the player instance for reuse, unlike release.
     */
    public void stopPlay() {
        if (playService != null) {
            playService.stop() ;
        }
        if (adapter != null) {
            adapter.setSelectPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }
}
