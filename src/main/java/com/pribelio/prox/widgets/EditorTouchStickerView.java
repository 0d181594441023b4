/*
 * A timeline editor for one touch-recorded sticker: a horizontal strip of thumbnails scrolls under
 * the screen centre, and a tick ruler and a start/end control view are shifted by the same dx so
 * all three stay aligned. nowMove holds the strip's scroll in pixels and maps to project time as
 * nowMove / showPartWidth * totalTime. setData must run before setProgress or any scroll. It
 * builds the adapter, posts the first scroll, and later posts setThumbCount, which rebinds the
 * adapter and realigns the ruler through iniSlideView. Handle drags from the control view are
 * written straight into the sticker, and button taps go to the listener.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class EditorTouchStickerView extends FrameLayout {

    private RecyclerView recyclerView;
    private PreviewAllPartAdapter adapter;
    private TickView3 tickView;
    private StickerTimeControlView timeControlView;
    /**
     * Created on the constructing thread's looper; posted work runs after the current layout pass,
     * once sizes and the adapter's items exist.
     */
    private Handler handler = new Handler();
    private EditTouchStickerListener listener;
    private TouchVideoSticker videoSticker;
    private VideoProject videoProject;
    private VideoPart videoPart;
    /**
     * Playhead time, set by setData or by a user scroll; setThumbCount rebuilds nowMove from it.
     */
    private long nowTime;
    /**
     * Latest RecyclerView scroll state. Programmatic scrollBy calls leave it idle, so they move
     * the ruler but never report a time back to the listener.
     */
    private int state;


    public EditorTouchStickerView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Sizes the ruler and the time control to the full strip width and offsets both left by
     * nowMove, so a rebuilt layout matches the current scroll. Example: screen 1080 px and nowMove
     * 300 give the ruler a left margin of 240. It does nothing before setData has created the
     * adapter.
     */
    private void iniSlideView() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tickView.getLayoutParams();
        if (adapter == null) {
            return;
        }
        layoutParams.width = adapter.getShowPartWidth();
        // the tick ruler starts at the middle of the screen
        layoutParams.leftMargin = ScreenInfoUtil.screenWidth(getContext()) / 2 - nowMove;
        tickView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeControlView.getLayoutParams();
        layoutParams1.width = adapter.getShowPartWidth();
        // The control view is offset by the adapter's left fill width rather than by half the
        // screen.
        layoutParams1.leftMargin = adapter.getLeftFillWidth() - nowMove;
        timeControlView.setLayoutParams(layoutParams1);
        // Gives the control view the pixel width that it maps the project time onto.
        timeControlView.setViewWidth(adapter.getShowPartWidth());
    }

    private void iniView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_editor_touch_sticker, this, true);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a sticker the tap does nothing. Otherwise the border is hidden and the
                // alpha animation restored before the cancel is reported.
                if (videoSticker != null) {
                    videoSticker.setShowBorder(false);
                    videoSticker.setShowAlphaAnim(true);
                    if (listener != null) {
                        listener.cancelAddSticker(videoSticker);
                    }
                }
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.finishEdit(videoSticker);
                }
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // setData makes this button visible only for an AnimTextSticker, and this cast
                    // relies on that.
                    listener.reTextEdit((AnimTextSticker) videoSticker);
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        tickView = findViewById(R.id.tick_viDew);

        timeControlView = findViewById(R.id.sticker_time_control_view);
        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long time) {
                // Only the start moves here. The recorded touch locations are then trimmed with
                // time - 1 as the bound, mirroring the end handle's time + 1.
                videoSticker.setStartTime(time);
                videoSticker.delBeforeTouchLocation(time - 1);
            }

            @Override
            public void onChangeEnd(long time) {
                videoSticker.setEndTime(time);
                videoSticker.delLaterTouchLocation(time + 1);
            }

            @Override
            public void onMoveTime(long start, long end) {
                // Each bound is clamped on its own, so a clamped range can shrink. Example: start
                // -200 and end 800 become 0 to 800.
                if (start < 0) {
                    start = 0;
                }
                if (end > videoProject.getTotalTime()) {
                    end = videoProject.getTotalTime();
                }

                // shift the recorded touch points together with the sticker
                long changeT = start - videoSticker.getStartTime();
                // changeT must be taken from the old start before setStartTime overwrites it.
                // Example: a start dragged from 2000 to 2500 shifts every touch point by 500.
                videoSticker.panTouchPointTime(changeT);
                videoSticker.setStartTime(start);
                videoSticker.setEndTime(end);
                videoSticker.delBeforeTouchLocation(start - 1);
                videoSticker.delLaterTouchLocation(end + 1);
                timeControlView.invalidate();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only drags and flings update the playhead and notify the listener.
                if (state != RecyclerView.SCROLL_STATE_IDLE && videoPart != null && videoProject != null) {
                    nowMove += dx;
                    // Example: a strip width of 4000 px, nowMove 1000 and a total of 20000 give
                    // progress 0.25 and a time of 5000.
                    float progress = (float) nowMove / adapter.getShowPartWidth();
                    double v = progress * videoProject.getTotalTime();
                    // Keeps the time strictly below the total, so the frame lookup never asks for
                    // the end point itself.
                    if (v >= videoProject.getTotalTime()) {
                        v = videoProject.getTotalTime() - 1;
                    }
                    nowTime = (int) v;
                    if (listener != null) {
                        int frameNumber = videoProject.getFrameNumber(nowTime);
                        listener.moveFrameNumber(frameNumber);
                        String s = videoProject.getTimeString((double) nowTime);
                        listener.moveNowTime(s);
                    }
                }
                // Runs for every scroll, including programmatic ones, so the ruler and the control
                // keep pace with the thumbnails.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin = layoutParams.leftMargin - dx;
                layoutParams.width = adapter.getShowPartWidth();
                tickView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) timeControlView.getLayoutParams();
                layoutParams1.leftMargin = layoutParams1.leftMargin - dx;
                timeControlView.setLayoutParams(layoutParams1);

                updateStickerTime();


            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                state = newState;
            }


        });

    }

    public VideoSticker getVideoSticker() {
        return videoSticker;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        updateStickerTime();
    }


    /**
     * Scrolls back by the accumulated offset. onScrolled leaves nowMove alone while idle, so it is
     * zeroed here by hand.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the layout params exist and reflect the new size before they are recalculated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniSlideView();
            }
        });
    }

    /**
     * Frees the adapter's resources and restores the sticker's normal display flags, as the back
     * button does.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
        if (videoSticker != null) {
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
        }
    }

    /**
     * Pixels scrolled from the strip's start. It is kept by hand because onScrolled adds dx only
     * for user scrolls, and each programmatic path sets it itself.
     */
    private int nowMove;


    public void setData(VideoSticker videoSticker, VideoProject videoProject, VideoPart videoPart, long nowTime, int thumbMultiple) {
        // A null part returns at once and leaves any earlier data in place.
        if (videoPart == null) {
            return;
        }
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        this.videoSticker = (TouchVideoSticker) videoSticker;
        videoSticker.setShowBorder(true);
        this.nowTime = nowTime;
        adapter = new PreviewAllPartAdapter(getContext(), videoProject);
        recyclerView.setAdapter(adapter);
        // Example: nowTime 5000 of 20000 on a 4000 px strip gives nowMove 1000.
        float progress = (float) nowTime / videoProject.getTotalTime();
        nowMove = Math.round(adapter.getShowPartWidth() * progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The scroll is posted so it runs after the new adapter's items are laid out.
                recyclerView.scrollBy(nowMove, 0);
            }
        });

        tickView.setTotalTime(videoProject.getTotalTime());
        timeControlView.setTotalTime(videoProject.getTotalTime());
        timeControlView.setStartTime(videoSticker.getStartTime());
        timeControlView.setEndTime(videoSticker.getEndTime());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The thumbnail count is eight per unit of thumbMultiple, so a multiple of 2 gives
                // 16.
                setThumbCount(thumbMultiple * 8);
                updateStickerTime();
            }
        });
        if (videoSticker instanceof AnimTextSticker) {
            findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        }

    }

    public void setListener(EditTouchStickerListener listener) {
        this.listener = listener;
    }


    /**
     * Only forward moves of at least one pixel are applied, so seeking backwards leaves the strip
     * where it is. Example: with nowMove 1000, a moveX of 1000.6 is skipped, while 1002.4 scrolls
     * by 2.
     */
    public void setProgress(double time) {
        float progress = (float) (time / videoProject.getTotalTime());
        float moveX = adapter.getShowPartWidth() * progress;
        if (moveX - nowMove >= 1) {
            int dx = Math.round(moveX - nowMove);
            recyclerView.scrollBy(dx, 0);
            nowMove = nowMove + dx;
            updateStickerTime();
        }
    }


    /**
     * After the thumb count changes, nowMove is recomputed from nowTime against the adapter's
     * current strip width. The posted scroll and iniSlideView then realign the thumbnails, the
     * ruler and the control.
     */
    public void setThumbCount(int thumbCount) {
        if (adapter == null) {
            return;
        }
        adapter.setThumbCount(thumbCount);
        recyclerView.setAdapter(adapter);

        float progress = (float) nowTime / videoProject.getTotalTime();
        nowMove = Math.round(adapter.getShowPartWidth() * progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                iniSlideView();
            }
        });
    }

    public void updateStickerTime() {
        if (videoSticker == null) {
            return;
        }
        timeControlView.setStartTime(videoSticker.getStartTime());
        // The end shown is start plus duration, not the sticker's stored end time.
        timeControlView.setEndTime(videoSticker.getStartTime() + videoSticker.getDuration());
        timeControlView.invalidate();

    }



    /**
     * Edit actions from this view, plus the playhead's time string and frame number while the user
     * scrolls.
     */
    public interface EditTouchStickerListener {
        void cancelAddSticker(VideoSticker videoSticker);

        void finishEdit(VideoSticker videoSticker);

        void reTextEdit(AnimTextSticker videoSticker);

        void moveNowTime(String s);

        void moveFrameNumber(int frameNumber);

    }
}
