/*
 * A panel for adding timed effects: a horizontal list of effect items sits above an overlay track
 * view of the effects already in the project. In a long press the caller sets nowAddPart and
 * doLongClick, and itemLongClick adds that part as an overlay track and disables ok and undo.
 * setProgress then stretches the track's end as playback advances, and itemUp stops recording and
 * selects the track again. The delete, undo and ok buttons act on the track view and the project.
 * updateUR and updateDel keep undo and delete matched to the track view's state.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.resources.EffectItemMananger;
import com.pribelio.prox.tracks.RecorderMultipleTracksView;
import com.pribelio.prox.tracks.VlogUMultipleTracksView;
import com.pribelio.prox.widgets.adapters.LockLinearLayoutManager;
import com.pribelio.prox.widgets.adapters.LongTouchListAdapter;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.MultipleTracksView;

public class EffectView extends FrameLayout {
    /**
     * Calls from the track view and the buttons, passed up to the hosting editor.
     */
    public interface EffectViewListener {

        FramePart createFramePart(FramePart fp);

        void changePartTime(long time);

        void onPausePlay();

        void refreshGPU();

        void back();

        void moveFrameNumber(int number);
    }

    private EffectViewListener listener;
    private RecorderMultipleTracksView multipleTracksView;
    private VideoProject videoProject;
    private LockLinearLayoutManager lockLinearLayoutManager;
    private RecyclerView effectList;
    private View delLayout;
    private LongTouchListAdapter adapter;
    private View okLayout;
    private long startTime;
    private TimedPart nowAddPart;
    /**
     * True while a long press is recording an effect; through setScrollEnabled it locks both the
     * item list and the tracks.
     */
    private boolean doLongClick = false;

    public TimedPart getNowAddPart() {
        return nowAddPart;
    }
    private View undoButton;
    private ImageView undoImage;

    private WBRes useRes;

    public void setUseRes(WBRes useRes) {
        this.useRes = useRes;
    }

    public EffectView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_effect, this, true);
        delLayout = findViewById(R.id.btn_effect_del);
        // Deletes only when a part is selected, then refreshes the GPU preview and the button
        // states.
        delLayout.setOnClickListener((view) -> {
            if (multipleTracksView.getSelectPart() == null) {
                return;
            }
            multipleTracksView.delSelectPart();
            if (listener != null) listener.refreshGPU();
            updateUR();
            delLayout.setVisibility(GONE);
        });
        // Setting even a null listener makes the layout clickable, so it takes taps that would
        // otherwise reach views beneath it.
        findViewById(R.id.layout).setOnClickListener(null);
        okLayout = findViewById(R.id.btn_effect_ok);
        okLayout.setOnClickListener((view) -> {
            // After release the track view is gone, so ok only calls back. Otherwise a first tap
            // clears a selection and a second one leaves.
            if (multipleTracksView == null) {
                if (listener != null) {
                    listener.back();
                }
                return;
            }
            if (multipleTracksView.isSelectPart()) {
                multipleTracksView.unSelectPart();
                updateDel();
            } else {
                if (listener != null) {
                    listener.back();

                }
            }
        });
        undoButton = findViewById(R.id.btn_undo);
        undoImage = findViewById(R.id.img_undo);
        // undo removes the most recently added effect from the project and the tracks
        undoButton.setOnClickListener((view) -> {
            if (multipleTracksView.getOverlayVideoTracksSize() <= 0) {
                return;
            }
            TimedPart newFilter = multipleTracksView.getNewEffectTracks();
            if (newFilter == null) {
                return;

            }
            if (videoProject == null) {
                return;

            }

            multipleTracksView.unSelectPart();
            multipleTracksView.getNewEffectTracks();
            // Removal depends on the part's type. Filters use removeFilterPart, touch-animation
            // parts leave both the part list and the touch-animation list, and frame parts leave
            // the part list. Any other type is removed only from the tracks.
            if (newFilter instanceof FilterPart) {
                videoProject.removeFilterPart((FilterPart) newFilter);
            } else if (newFilter instanceof AbsTouchAnimPart) {
                videoProject.removePart(newFilter);
                videoProject.removeTouchAnimPart((AbsTouchAnimPart) newFilter);
            } else if (newFilter instanceof FramePart) {

                videoProject.removePart(newFilter);
            }
            multipleTracksView.delPart(newFilter);
            updateUR();
            updateDel();

        });
        multipleTracksView = findViewById(R.id.multiple_tracks_view);
        effectList = findViewById(R.id.effect_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setMotionEventSplittingEnabled(false);
        effectList.setLayoutManager(lockLinearLayoutManager);
        // The list's items come from the EffectItemMananger instance for this context.
        adapter = new LongTouchListAdapter(getContext(), EffectItemMananger.getInstance(getContext()));

        effectList.setAdapter(adapter);

        multipleTracksView.setViewType(VlogUMultipleTracksView.ViewType.OVERLAY);

        multipleTracksView.setTracksListener(new MultipleTracksView.TracksListener() {


            public void showZoomPrompt() {
            }

            @Override
            public void onAddVideoClick() {

            }

            @Override
            public void changeCutEnable(boolean b) {

            }

            @Override
            public void onClickTransition(VideoPart videoPart) {

            }

            @Override
            public void moveToTime(long progress) {

            }

            @Override
            public void onClickPart(TimedPart part) {
                // Selecting a part on the tracks shows the delete button.
                delLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onCancelSelect() {
                delLayout.setVisibility(GONE);
                multipleTracksView.unSelectPart();
            }


            @Override
            public void onPausePlay() {
                if (listener != null) {
                    listener.onPausePlay();
                }
            }

            @Override
            public void changePartTime(long time) {
                // Moves the track view's playhead before telling the listener.
                multipleTracksView.setProgress(time);
                if (listener != null) {
                    listener.changePartTime(time);
                }
            }

            @Override
            public void moveFrameNumber(int number) {
                if (listener != null) {
                    listener.moveFrameNumber(number);
                }
            }

            @Override
            public void onClickVideoPart(VideoPart videoPart) {

            }

            public void showEditPartPrompt(int type) {

            }
        });
        multipleTracksView.updateMultipleTracks();

    }


    /**
     * Removes the part from the tracks only, not from the project, then redraws and refreshes the
     * button states.
     */
    public void cancelEffect(TimedPart timedPart) {
        if (timedPart != null)
            multipleTracksView.delPart(timedPart);
        multipleTracksView.unSelectPart();
        multipleTracksView.updateMultipleTracks();
        updateDel();
        updateUR();
        invalidate();
    }

    public long getStartTime() {
        return startTime;
    }

    public void initData(VideoProject videoProject, long progress) {
        // The project is stored even when it has no video parts, but the tracks are built only
        // when it has some.
        this.videoProject = videoProject;
        if (videoProject == null || videoProject.getVideoPartSize() <= 0) {
            return;
        }
        int time = progress < videoProject.getTotalTime() - 500 ? -1 :
                (progress == videoProject.getTotalTime() - 500 ? 0 : 1);
        // The track area is 192 dp tall, converted to pixels.
        multipleTracksView.setViewHeight(ScreenInfoUtil.dip2px(getContext(), 192.0F));
        multipleTracksView.iniTracks(videoProject);
        multipleTracksView.setPxTimeScale();
        updateUR();
        updateDel();
    }

    public boolean isDoLongClick() {
        return doLongClick;
    }

    public void itemLongClick() {
        // Does nothing unless a long press was started with setDoLongClick(true). The new overlay
        // is deselected, and ok and undo stay disabled until itemUp.
        if (isDoLongClick()) {

            if (multipleTracksView != null) {
                multipleTracksView.addOverlayVideo(nowAddPart);
                multipleTracksView.getSelectTrack().setSelect(false);
                delLayout.setVisibility(GONE);
                okLayout.setEnabled(false);
                setUndoButtonClose();
            }
        }
    }

    /**
     * Ends a long press: stops recording, rebuilds the tracks, selects the track again and
     * re-enables ok before the buttons are refreshed.
     */
    public void itemUp() {
        if (multipleTracksView == null) {
            return;
        }
        if (multipleTracksView.getSelectTrack() == null) {
            return;
        }
        multipleTracksView.stopRecorder();
        multipleTracksView.updateMultipleTracks();
        multipleTracksView.getSelectTrack().setSelect(true);
        okLayout.setEnabled(true);
        updateUR();
        updateDel();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void release() {
        // Dropping the track view makes the ok button call back directly.
        multipleTracksView = null;
    }

    public void setDoLongClick(boolean doLongClick) {
        this.doLongClick = doLongClick;
        // Scrolling is disabled for as long as a long press is active.
        setScrollEnabled(!doLongClick);
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener listener) {
        if (adapter != null)
            adapter.setOnItemTouchListener(listener);
    }

    public void setListener(EffectViewListener listener) {
        this.listener = listener;
    }

    public void setNowAddPart(TimedPart nowAddPart) {
        this.nowAddPart = nowAddPart;
    }

    public void setProgress(long time) {
        // startTime records the latest progress. During a long press, the overlay being recorded
        // is extended to this time.
        this.startTime = time;
        multipleTracksView.setProgress(time);
        if (isDoLongClick())
            multipleTracksView.changeOverlayVideoTracksEnd(time);
    }

    public void setScrollEnabled(boolean enabled) {
        lockLinearLayoutManager.setScrollEnabled(enabled);
        multipleTracksView.setEnabled(enabled);
    }

    /**
     * Shares its image with setUndoButtonEnabled; the two differ only in the button's enabled
     * state.
     */
    public void setUndoButtonClose() {
        undoButton.setEnabled(false);
        undoImage.setImageResource(R.drawable.btn_undo);
    }

    public void setUndoButtonEnabled() {
        undoButton.setEnabled(true);
        undoImage.setImageResource(R.drawable.btn_undo);
    }

    public void update() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void updateDel() {
        // The delete button is shown exactly when the track view has a selected part.
        if (multipleTracksView.isSelectPart()) {
            delLayout.setVisibility(VISIBLE);
        } else {
            delLayout.setVisibility(GONE);
        }
    }

    public void updateUR() {
        // Undo is enabled while at least one overlay track exists.
        if (multipleTracksView.getOverlayVideoTracksSize() >= 1) {
            setUndoButtonEnabled();
        } else {
            setUndoButtonClose();
        }
    }

}
