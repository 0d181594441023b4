/*
 * Hosts the video editor's preview: a GL surface (oesPlayView) driven by an FfmpegPlayer, with
 * overlay views for stickers, touch animations, frames, alignment lines and a watermark button
 * stacked over it. Setup has a fixed order. setVideoProject builds the player and its handlers,
 * but the decoder texture is only wired up once the view has also been sized; after that, playback
 * either starts or is positioned at the start. While playing, the player's time callback is fanned
 * out to every overlay and to the effect handler. Its transition callbacks swap filter chains on
 * the GL renderer between parts. Every overlay is sized from one shared canvas size, bgWidth ×
 * bgHeight, which is derived from the view size and the project's aspect ratio.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.prox.R;
import com.pribelio.prox.activity.SysConfig;
import com.pribelio.prox.widgets.AlignmentLineView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.Rotation2;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.Watermark;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.FfmpegPlayer;
import mobi.alriro.ffplayerlib.player.PreTransitionHandler;
import mobi.alriro.ffplayerlib.player.GPUPlayer;
import mobi.alriro.ffplayerlib.player.PlayListener;
import mobi.alriro.ffplayerlib.player.VideoDisplay;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Most public methods forward to the player or to an overlay view. Those that null-check
 * glFfmpegPlayer can be called before setVideoProject. Those that don't, such as
 * setVideoPlayListener, setPreviewProgress and playBackAndPause, need setVideoProject to have run
 * first.
 */
public class VideoPlayView extends FrameLayout {
    /**
     * Replaced by createPlayer on every setVideoProject call; the previous instance is released
     * first.
     */
    private FfmpegPlayer glFfmpegPlayer;
    private OESPlayView oesPlayView;
    private ImageView watermarkImage;
    private ImageView delImage;
    private LinearLayout watermarkBtn;
    private AlignmentLineView lineView;
    private TouchStickerView touchStickerView;
    private TouchAnimView touchAnimView;
    private DrawFrameView drawFrameView;

    private PlayLaterPauseListener laterPauseListener;
    /**
     * Bound to the Looper of the thread that constructs the view, so texture callbacks posted
     * through it run player setup, layout and playback on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Inputs of the last initTopLayout call; when none of them has changed, the next call returns
     * without touching any layout.
     */
    private int lastiniWidth, lastiniHeight;
    private int lastiniOriRotate, lastiniSetRotate;
    private int lastiniViewWidth, lastiniViewHeight;
    private boolean lastiniMirror;
    private boolean lastiniFlip;

    /**
     * Set by the first onSizeChanged; player initialisation needs both this and a project.
     */
    private boolean isChangeSized = false;
    private boolean isAutoPlay = true;
    /**
     * -1 means no pending auto pause. playLaterPause sets it; it is cleared when the time is
     * reached, on any player pause, or by clearAutoPauseTime.
     */
    private long autoPauseTime = -1;
    /**
     * Guards against registering the texture listener more than once per player; createPlayer
     * resets it so a replacement player can be initialised.
     */
    private boolean isCallIniFfmpegPlayered = false;
    /**
     * Size of the video canvas inside this view, computed by initBgLayout; it sizes the GL view,
     * the overlays and the watermark margins.
     */
    private int bgWidth, bgHeight;

    private View rootLayout;
    private VideoProject videoProject;

    private FilterPartHandler effectHandler;

    private PreTransitionHandler preTransHandler;

    private TouchListener touchListener;
    /**
     * When true, initTopLayout redoes the layout even if every cached input matches.
     */
    private boolean isChangeBg;

    /**
     * Only inflates the children; no player exists until setVideoProject is called.
     */
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    // Initializes the player once, after the view has a size and a project is set
    private void iniGlFfmpegPlayer() {
        // Called from both onSizeChanged and setVideoProject, so whichever of the two happens last
        // triggers the setup.
        if (isChangeSized && !isCallIniFfmpegPlayered && videoProject != null) {
            if (!glFfmpegPlayer.isInitialized()) {
                // Set before the texture arrives, so a second onSizeChanged call cannot register
                // the texture listener twice. createPlayer clears it for a new player.
                isCallIniFfmpegPlayered = true;
                // The texture callback is posted to handler, so initTexture, the layout pass and
                // the transition-texture check run in that order on the handler's thread.
                oesPlayView.setTextureListener((textureID, surfaceTexture) -> handler.post(() -> {
                    glFfmpegPlayer.initTexture(textureID, surfaceTexture);
                    reVideoShowLayout();
                    checkAndChangeFromTexture();
                    // Starting playback waits 100 ms after the texture setup. With auto play off,
                    // the play and preview positions are both set to 0 instead.
                    handler.postDelayed(() -> {
                        if (isAutoPlay) {
                            play();
                        } else {
                            setPlayProgress(0);
                            setPreviewProgress(0);
                        }
                    }, 100);
                }));
                // Posted separately so the GL view gets the canvas size and becomes visible
                // without waiting for the texture callback.
                handler.post(this::iniVideoShowLayout);
            }
        }
    }

    private void iniVideoShowLayout() {
        initBgLayout();
        // Sizes the GL view to the canvas computed just above, not to the whole view.
        oesPlayView.getLayoutParams().width = bgWidth;
        oesPlayView.getLayoutParams().height = bgHeight;
        oesPlayView.requestLayout();
        oesPlayView.setVisibility(View.VISIBLE);
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below find them.
        layoutInflater.inflate(R.layout.view_video_play, VideoPlayView.this, true);
        oesPlayView = findViewById(R.id.oes_play_view);
        lineView = findViewById(R.id.alignment_line_view);
        touchStickerView = findViewById(R.id.draw_sticker_view);
        watermarkImage = findViewById(R.id.img_watermark);
        delImage = findViewById(R.id.img_watermark_del);
        rootLayout = findViewById(R.id.root_layout);
        watermarkBtn = findViewById(R.id.btn_watermark);
        drawFrameView = findViewById(R.id.draw_frame_view);
        touchAnimView = findViewById(R.id.touch_sticker_view);
        // Touch-animation gestures toggle playback. onStart returns true only when it started
        // playing; it returns false when it paused the player or when no player exists.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if (glFfmpegPlayer != null) {
                    if (glFfmpegPlayer.isPlaying()) {
                        if (touchListener != null) {
                            touchListener.onPause();
                        }
                        pause();
                        return false;
                    } else {
                        if (touchListener != null) {
                            touchListener.onPlay();
                        }
                        play();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onStop() {
                if (touchListener != null) {
                    touchListener.onPause();
                }
                pause();
            }

            @Override
            public void onTouchUp() {
                if (touchListener != null) {
                    touchListener.onShowReward();
                }
            }
        });
    }

    /**
     * Order matters here. The watermark is attached first; createPlayer must run before
     * PreTransitionHandler is built, because that handler receives the player reference.
     * iniGlFfmpegPlayer comes last, so it only proceeds if onSizeChanged has already run.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        // A fresh default watermark replaces whatever watermark the project carried.
        Watermark watermarkObj = new Watermark();
        watermarkObj.setPosition(0.11111111f, 0.041666668f, 0.01875f);
        watermarkObj.setImage(getResources(), "watermark/img_watermark01.webp");
        videoProject.setWatermark(watermarkObj);
        watermarkImage.setImageBitmap(watermarkObj.getBitmap());
        touchStickerView.setVideoProject(videoProject);
        createPlayer();
        drawFrameView.setVideoProject(videoProject);
        effectHandler = new FilterPartHandler(videoProject, getContext());
        // Filter parts reach the screen through this callback, which sets them as the GL view's
        // effect filter.
        effectHandler.setFilterHandlerListener(this::setVideoEffect);
        preTransHandler = new PreTransitionHandler(videoProject, oesPlayView, glFfmpegPlayer);
        touchAnimView.setAnimParts(videoProject.getAnimParts());
        iniGlFfmpegPlayer();
    }

    /**
     * Wraps the caller's listener to add this view's own work. It must be called again after any
     * later setVideoProject, since the new player is created without it.
     */
    public void setVideoPlayListener(PlayListener playListener) {
        glFfmpegPlayer.setPlayListener(new PlayListener() {
            @Override
            public void playTime(long nowMill, String durationText) {
                // Each time tick is passed to the sticker, effect, frame and animation layers, so
                // they stay in step with the video.
                playListener.playTime(nowMill, durationText);
                touchStickerView.playTime(nowMill);
                effectHandler.playTime(nowMill);
                drawFrameView.playTime(nowMill);
                touchAnimView.setPlayNowTime(nowMill);
                // Pause automatically once the requested pause time has been passed
                if (autoPauseTime != -1 && nowMill - autoPauseTime - 6.0 * getNowPart().getFrameWaitTime() > 0) {
                    // Cleared before pausing, so further ticks arriving during the pause don't
                    // fire a second time.
                    autoPauseTime = -1;
                    glFfmpegPlayer.pause();
                    if (laterPauseListener != null) {
                        laterPauseListener.onPause();
                    }
                }
            }

            @Override
            public void playProgress(int percent) {
                playListener.playProgress(percent);
            }

            @Override
            public void updatePartAnims(VideoPart videoPart) {
                playListener.updatePartAnims(videoPart);
            }

            @Override
            public void playTimeInPart(int nowPartIndex, double nowMoments) {
                playListener.playTimeInPart(nowPartIndex, nowMoments);
            }

            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void pause() {
                // Any pause, including one the user makes, cancels a pending auto pause.
                autoPauseTime = -1;
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }

            @Override
            public void stop() {
                playListener.stop();
            }
        });
    }

    public void seekPlayTime(long nowPlayTime) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekTo(nowPlayTime);
        }
    }

    /**
     * Only rewinds to progress 0; it neither starts nor stops playback.
     */
    public void playBack() {
        setPlayProgress(0);
    }

    public void setPlayProgress(int percent) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.setProgress(percent);
        }
    }

    /**
     * No null check here, so this needs a player, meaning setVideoProject must have run.
     */
    public void setPreviewProgress(int percent) {
        glFfmpegPlayer.setPreviewProgress(percent);
    }

    public void playBackAndPause() {
        glFfmpegPlayer.playBackAndPause();
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    /**
     * Seeks, arms the auto pause at pauseTime (in the same units as the playTime ticks), plays,
     * and reports onPlay. The matching onPause comes from the playTime callback. Without a player,
     * the listener is stored but nothing else happens.
     */
    public void playLaterPause(long nowPlayTime, long pauseTime, PlayLaterPauseListener listener) {
        laterPauseListener = listener;
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekTo(nowPlayTime);
            this.autoPauseTime = pauseTime;
            play();
            if (laterPauseListener != null) {
                laterPauseListener.onPlay();
            }
        }
    }

    // Keeps the transition source texture only while some part has a head transition
    public void checkAndChangeFromTexture() {
        // A single part with a head transition is enough to need the transition source texture;
        // without one, an existing texture is released.
        boolean trans = false;
        for (VideoPart videoPart : videoProject.getVideoParts()) {
            if (videoPart.getHeadTransition() != null) {
                trans = true;
                break;
            }
        }
        if (trans) {
            if (!checkFromTextureExist()) {
                createFromTexture();
            }
        } else {
            if (checkFromTextureExist()) {
                releaseFromTexture();
            }
        }
    }

    /**
     * Returns null when no project has been set, since the effect handler is created in
     * setVideoProject.
     */
    public FilterPart createEffectPart(GPUFilterType type, long startTime, long duration) {
        FilterPart part = null;
        if (effectHandler != null) {
            part = effectHandler.createFilterPart(type, startTime, duration);
        }
        return part;
    }

    public FramePart createFramePart(FrameRes frameRes, long startTime, long duration) {
        return drawFrameView.createFramePart(frameRes, startTime, duration);
    }

    /**
     * A null resource is ignored. The project is updated before the view. Blur backgrounds are
     * drawn by the GL view itself; every other background is handed over as a bitmap.
     */
    public void changeBackground(BackgroundRes backgroundRes) {
        if (backgroundRes == null) {
            return;
        }
        if (videoProject != null) {
            videoProject.setBackground(backgroundRes);
        }
        if (backgroundRes instanceof BlurBackgroundRes) {
            oesPlayView.setUseBgBlur(true);
        } else {
            oesPlayView.setUseBgBlur(false);
            oesPlayView.setBgImage(bgBitmap(backgroundRes));
        }
    }

    /** A gradient is drawn at the background's size, as the export draws it at its own. */
    private Bitmap bgBitmap(BackgroundRes res) {
        // Non-gradient resources supply their own bitmap, which is used as is.
        if (!(res instanceof BgShaderColorImageRes)) {
            return res.getLocalImageBitmap();
        }
        // Clamped to at least 1 because Bitmap.createBitmap rejects zero sizes, and bgWidth and
        // bgHeight are 0 until initBgLayout has run on a sized view.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, bgWidth), Math.max(1, bgHeight), Bitmap.Config.ARGB_8888);
        ((BgShaderColorImageRes) res).drawInCanvas(new Canvas(picture));
        return picture;
    }

    public void onClickPart(VideoSticker videoSticker) {
        touchStickerView.selectVideoSticker(videoSticker);
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    public void cancelSelectVideoSticker() {
        if (touchStickerView != null) {
            touchStickerView.cancelSelectVideoSticker();
        }
    }

    public void setFilterPartHandlerType(GPUFilterType type) {
        if (effectHandler != null) {
            effectHandler.setFilterType(type);
        }
    }

    /**
     * Requires setVideoProject to have run, since effectHandler is dereferenced without a check.
     */
    public void changeEffectPart(FilterPart part) {
        effectHandler.changeFilterPart(part);
    }

    public FilterPart getNowEffectPart() {
        FilterPart part = null;
        if (effectHandler != null) {
            part = effectHandler.getNowFilterPart();
        }
        return part;
    }

    /**
     * Only when a source and a current part exist: recomputes the canvas under the player's
     * monitor, resizes frame parts, and redoes the top layout. The refresh and the location update
     * below run in either case.
     */
    public void updateVideoShowScale() {
        if (glFfmpegPlayer != null && glFfmpegPlayer.getVideoSource() != null && glFfmpegPlayer.getNowPart() != null) {
            synchronized (glFfmpegPlayer) {
                initBgLayout();
                if (videoProject.getTimedPartCount() > 0) {
                    for (TimedPart part : videoProject.getTimedParts()) {
                        if (part instanceof FramePart) {
                            FramePart framePart = ((FramePart) part);
                            // Frame parts are drawn at canvas size, so they must follow every
                            // change of bgWidth and bgHeight.
                            framePart.setFrameSize(bgWidth, bgHeight);
                        }
                    }
                }
                initTopLayout(glFfmpegPlayer.getVideoWidth(), glFfmpegPlayer.getVideoHeight(),
                        glFfmpegPlayer.getVideoSource().getOriRotate(), glFfmpegPlayer.getNowPart().getRotate());
                requestLayout();
            }
        }
        oesPlayView.refreshView();
        updateVideoLocation();
    }

    /**
     * Fits a canvas with the project's aspect ratio inside the view. For example, on a 1080×1920
     * view: ratio 16/9 gives 1080×608, 0.8 gives 1080×1350, 9/16 gives 1080×1920, and ratio 1
     * stays 1080×1080.
     */
    public void initBgLayout() {
        int bgSmallSize;
        // The canvas starts as a square on the view's shorter side.
        if (getWidth() > getHeight()) {
            bgSmallSize = getHeight();
        } else {
            bgSmallSize = getWidth();
        }
        bgWidth = bgSmallSize;
        bgHeight = bgSmallSize;
        // Without a project the square is kept and the effect handler's canvas height is left
        // unchanged.
        if (videoProject == null) {
            return;
        }
        float ratio = videoProject.getAspectRatio();
        // Landscape: the width stays at the short side and the height shrinks, e.g. round(1080 /
        // 1.7778) = 608.
        if (ratio > 1) {
            bgHeight = Math.round((float) bgWidth / ratio);
        } else if (ratio == 0.8f) {
            bgWidth = getWidth();
            bgHeight = (int) (bgWidth * 1.25);
            if (bgHeight > getHeight()) {
                bgHeight = getHeight();
                bgWidth = (int) (bgHeight * 0.8);
            }
        } else if (ratio < 1) {
            // Portrait: fills the height, then refits to the width if the result is too wide. For
            // example, ratio 0.5 on a 1000×1920 view gives width 960, which fits.
            bgHeight = getHeight();
            bgWidth = Math.round((float) bgHeight * ratio);
            if (bgWidth > getWidth()) {
                bgWidth = getWidth();
                bgHeight = Math.round((float) bgWidth / ratio);
            }
        }

        if (effectHandler != null) {
            // The effect handler is kept at the same canvas height as the preview.
            effectHandler.setCanvasHeight(bgHeight);
        }
    }

    /**
     * Copies the current part's crop and video transforms into the GL handler, while holding the
     * part's monitor, and asks for a render. It does nothing before a player and a current part
     * exist.
     */
    public void updateVideoLocation() {
        VideoPart videoPart = getNowPart();
        if (videoPart != null && oesPlayView != null) {
            synchronized (videoPart) {
                GPUPlayer showVideoHandler = oesPlayView.getShowVideoHandler();
                if (showVideoHandler != null) {
                    showVideoHandler.setCropTransform(videoPart.getScaleCrop(), videoPart.getTranslateXCrop(), videoPart.getTranslateYCrop(),
                            videoPart.getRotateZCrop(), videoPart.getRotateXCrop(), videoPart.getRotateYCrop());
                    showVideoHandler.setVideoTransform(videoPart.getTranslateXVideo(), videoPart.getTranslateYVideo(),
                            videoPart.getScaleVideo(), videoPart.getRotateVideo());
                    // Both matrices are rebuilt from the values set above before applyChanges, so
                    // the crop and video transforms take effect together.
                    showVideoHandler.updateCropMatrix();
                    showVideoHandler.updateVideoMatrix();
                    showVideoHandler.applyChanges();
                }
                oesPlayView.requestRender();
            }
        }
    }

    /**
     * Null before setVideoProject, and whenever the player has no current part.
     */
    public VideoPart getNowPart() {
        VideoPart videoPart = null;
        if (glFfmpegPlayer != null) {
            videoPart = glFfmpegPlayer.getNowPart();
        }
        return videoPart;
    }

    /**
     * Returns 0 when there is no player.
     */
    public int getNowPartFrameNumber() {
        int frameNumber = 0;
        if (glFfmpegPlayer != null) {
            frameNumber = glFfmpegPlayer.getPartFrameNumber();
        }
        return frameNumber;
    }

    public void setPlayFrameNumber(int playFrameN) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.setPlayFrameNumber(playFrameN);
        }
    }

    public void setPreviewFrameNumber(int previewFrameN) {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.setPreviewFrameNumber(previewFrameN);
        }
    }

    /**
     * Falls back to "0:00" before a player exists.
     */
    public String getVideoMcoms() {
        String time = "0:00";
        if (glFfmpegPlayer != null) {
            time = glFfmpegPlayer.getTimeText();
        }
        return time;
    }


    public TouchStickerView getTouchStickerView() {
        return touchStickerView;
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener) {
        touchStickerView.setListener(listener);
    }

    public void setStickerListener(DrawStickerView.DrawStickerListener listener) {
    }

    public void setStickerLockTouch(boolean move) {
        touchStickerView.setLockTouch(move);
    }

    public void updateStickerPlayTime(long playTime) {
        touchStickerView.playTime(playTime);
    }

    public int getShowWidth() {
        return oesPlayView.getWidth();
    }

    public int getShowHeight() {
        return oesPlayView.getHeight();
    }

    /**
     * Fades out over 300 ms; setFillAfter keeps the alpha at 0 once the animation ends, and the
     * view is also marked GONE.
     */
    public void goneLineView() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(alphaAnimation);
        lineView.setVisibility(GONE);
    }

    /**
     * Fades in over 300 ms. clearAnimation first cancels a fade that is still running.
     */
    public void showLineView() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(alphaAnimation);
        lineView.setVisibility(VISIBLE);
    }

    /**
     * Crop line mode 1 shows the line and 0 hides it. A render is requested only if a GL handler
     * exists.
     */
    public void setShowCropLine(boolean isShow) {
        GPUPlayer showVideoHandler = oesPlayView.getShowVideoHandler();
        if (showVideoHandler != null) {
            if (isShow) {
                showVideoHandler.setCropLineMode(1);
            } else {
                showVideoHandler.setCropLineMode(0);
            }
            oesPlayView.requestRender();
        }
    }

    /**
     * Releases any previous player and resets the init flag, so iniGlFfmpegPlayer can set up the
     * replacement. The new player draws only to oesPlayView.
     */
    public void createPlayer() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.release();
            isCallIniFfmpegPlayered = false;
        }
        List<VideoDisplay> showVideoHandlers = new ArrayList<>();
        showVideoHandlers.add(oesPlayView);
        glFfmpegPlayer = new FfmpegPlayer(videoProject, showVideoHandlers);
        // Transition callbacks drive the renderer's transition filter and restore the per-part
        // filters when a transition ends.
        glFfmpegPlayer.setTransitionListener(new TransitionListener() {
            @Override
            public void playTransition(long time) {
                // Forwards the transition clock to the active transition filter. When nothing is
                // playing, a render is requested so the paused frame shows the new time.
                GPUPlayer showVideoHandler = oesPlayView.getShowVideoHandler();
                GPUImageRenderer renderer = showVideoHandler.getRenderer();
                GPUImageTransitionFilter transFilter = renderer.getTransitionFilter();
                if (transFilter != null) {
                    transFilter.setTime(time);
                    // A still frame was drawn before the transition had its time: drawn again.
                    if (!glFfmpegPlayer.isPlaying()) {
                        oesPlayView.requestRender();
                    }
                }
            }

            @Override
            public void startTransition(Transition transition, VideoPart nextPart) {
                GPUPlayer showVideoHandler = oesPlayView.getShowVideoHandler();
                GPUImageRenderer renderer = showVideoHandler.getRenderer();
                GPUPlayer nextVideoHandler;
                nextVideoHandler = showVideoHandler.clone();
                VideoPartFilters videoPartFilters = nextPart.getVideoPartFilters();
                videoPartFilters.buildFilters();
                nextVideoHandler.setVideoFilter(videoPartFilters.getVideoFilter());
                nextVideoHandler.buildFilterChain();
                GPUImageFilterGroup nextFilterGroup = nextVideoHandler.getFilterGroup();
                VideoSource nextVideoSource = nextPart.getVideoSource();
                // Textures are reset before any YUV data is uploaded to the clone.
                nextVideoHandler.resetTextures();
                if (nextVideoSource instanceof ImageVideoSource) {
                    ImageVideoSource imageSource = (ImageVideoSource) nextVideoSource;
                    // For an image source, the player's current YUV frames become the source's
                    // frame data and are uploaded as three plane buffers.
                    byte[][] frames = glFfmpegPlayer.getYuvFrames();
                    imageSource.setFrameData(frames);
                    ByteBuffer[] yuvPlanes = new ByteBuffer[]{ByteBuffer.wrap(frames[0]), ByteBuffer.wrap(frames[1]), ByteBuffer.wrap(frames[2])};
                    nextVideoHandler.setYuvData(yuvPlanes, imageSource.getFrameWidth(), imageSource.getFrameWidth(), imageSource.getFrameHeight());
                }
                int transId = transition.getType();
                renderer.setTransition(transId, nextFilterGroup);
                // When transition textures are enabled, the renderer swaps textures and the player
                // is given the renderer's surface to decode the next part into.
                if(videoProject.isTransTextureEnabled()) {
                    renderer.swapTransTexture();
                    glFfmpegPlayer.setTransSurface(renderer.getSurfaceTextureID(), renderer.getmSurfaceTexture());
                } else {
                    oesPlayView.mGPUImage.requestRender();
                    oesPlayView.mGPUImage.requestRender();
                }
            }

            @Override
            public void endTransition(Transition transition) {
                oesPlayView.getShowVideoHandler().getRenderer().releaseTransition();
                oesPlayView.mGPUImage.requestRender();
                VideoPart videoPart = getNowPart();
                if (videoPart != null) {
                    VideoPartFilters filters = videoPart.getVideoPartFilters();
                    setVideoFilter(filters.getVideoFilter());
                }
            }
            @Override
            public void onChange(VideoPart oldPart, VideoPart newPart) {
                VideoPartFilters filters = newPart.getVideoPartFilters();
                filters.buildFilters();
                setVideoFilter(filters.getVideoFilter());
                updateVideoLocation();
                if (oldPart != newPart) {
                    handler.post(() -> updateVideoShowScale());
                }
            }
        });
        // The player never starts by itself; this view decides via isAutoPlay once the texture is
        // ready.
        glFfmpegPlayer.setAutoPlay(false);
    }

    public void play() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.play();
        }
    }

    public void pause() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.pause();
        }
    }

    public void stop() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.stop();
        }
    }

    /**
     * Resets the player, redoes the layout, then seeks back to 0.
     */
    public void reInitialize() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.reset();
        }
        updateVideoShowScale();
        seekPlayTime(0);
    }

    /**
     * Pending posts are removed first, so a queued texture setup or delayed play cannot run
     * against the released player.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.release();
        }
        drawFrameView.release();
        oesPlayView.releaseResources();
    }

    /**
     * Used after releaseGPUResource: when the renderer creates a new texture, the existing player
     * is given it through updateTexture, and the transition texture is checked again.
     */
    public void refactorGPUResource() {
        oesPlayView.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.updateTexture(textureID, surfaceTexture);
                            checkAndChangeFromTexture();
                        }
                    }
                });
            }
        });
    }

    public void setPlayVideoTouchListener(OESPlayView.PlayVideoTouchListener listener) {
        oesPlayView.setPlayVideoTouchListener(listener);
    }

    public void setVideoFilter(GPUImageFilter filter) {
        oesPlayView.setVideoFilter(filter);
    }

    public void setVideoEffect(GPUImageFilter filter) {
        oesPlayView.setEffectFilter(filter);
    }

    public void setVideoEffect(GPUFilterType filterType) {
        // A new filter instance is created from the factory on every call.
        oesPlayView.setEffectFilter(GPUFilterFactory.createFilterForType(getContext(), filterType));
    }

    public float getAutoScaleCrop() {
        return oesPlayView.getAutoScaleCrop();
    }

    public void setLockLocationState(boolean islock) {
        touchStickerView.setLockLocationState(islock);
    }

    public void setPlayViewBg(int bg_color) {
        rootLayout.setBackgroundColor(bg_color);
    }

    /**
     * False when no project has been set.
     */
    public boolean isTransPreviewing() {
        if (preTransHandler != null) {
           return preTransHandler.isRunning();
        }
        return false;
    }

    public boolean isPreview() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.isPreview();
        }
        return false;
    }

    public boolean startPreviewTransitions(VideoPart videoPart, PreTransitionHandler.PreviewListener previewListener) {
        if (preTransHandler != null) {
           return preTransHandler.startPreview(videoPart, previewListener);
        }
        return false;
    }

    public void finishPreviewTransitions() {
        if (preTransHandler != null) {
            preTransHandler.finish();
        }
    }

    /**
     * Needs a project; it reads the project without a null check.
     */
    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackgroundRes();
    }

    /**
     * The bitmap is recycled before the watermark is detached, so the ImageView is cleared first
     * and no longer references it. Later initTopLayout calls then skip the watermark block.
     */
    public void cancelWatermark() {
        watermarkImage.setImageBitmap(null);
        watermarkBtn.setVisibility(GONE);
        if (videoProject != null) {
            Watermark waterMark = videoProject.getWatermark();
            if (waterMark != null) {
                waterMark.recycle();
            }
            videoProject.setWatermark((Watermark)null);
        }
    }

    public void hideWatermarkBtn() {
        watermarkBtn.setVisibility(GONE);
    }

    public void  setWatermarkClickListener(OnClickListener listener){
        watermarkBtn.setOnClickListener(listener);
    }

    // Steps the project rotation to the next value, wrapping back to ROTATE_0
    public void postRotateVideo() {
        // Only the project value changes; callers are expected to relayout afterwards.
        Rotation2 rotation = videoProject.getRotate();
        if (rotation.ordinal() == Rotation2.values().length - 1) {
            videoProject.setRotate(Rotation2.ROTATE_0);
        } else {
            videoProject.setRotate(Rotation2.values()[rotation.ordinal() + 1]);
        }
    }

    /**
     * Flips the project's background mirror flag; the view itself is not redrawn here.
     */
    public void postBackgroundMirror() {
        videoProject.setBackgroundMirror(!videoProject.isBackgroundMirror());
    }

    /**
     * True when no auto pause is armed.
     */
    public boolean isNoneAutoPauseTime() {
        return autoPauseTime == -1;
    }

    public void clearAutoPauseTime() {
        autoPauseTime = -1;
    }

    /**
     * Returns whatever part the touch-animation view creates for the given class.
     */
    public AbsTouchAnimPart startFrameAnim(Class anim) {
        return touchAnimView.startFrameAnim(anim);
    }

    public void playAnimText(long startTime) {
        if (touchStickerView != null) {
            touchStickerView.playAnimText(startTime);
        }
    }

    public void setPreviewAnimText(AnimTextSticker animTextSticker) {
        if (touchStickerView != null) {
            touchStickerView.setPreviewAnimText(animTextSticker);
        }
    }

    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    public void setTouchAnim(Class anim) {
        touchAnimView.setSelectAnimClass(anim);
    }

    public void setVignetting(boolean isVignetting){
        oesPlayView.setUseVignetteFilter(isVignetting);
    }

    /**
     * Passes a null surface texture, and does nothing when the project has transition textures
     * disabled.
     */
    public void createFromTexture() {
        if(videoProject.isTransTextureEnabled()) {
            oesPlayView.mGPUImage.getRenderer().createFromSurfaceTexture(null);
            oesPlayView.mGPUImage.requestRender();
        }
    }

    /**
     * A non-null transition surface texture means the source texture currently exists.
     */
    public boolean checkFromTextureExist() {
        return oesPlayView.mGPUImage.getRenderer().getTransSurfaceTexture() !=null;
    }

    public void releaseFromTexture() {
        oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
        oesPlayView.mGPUImage.requestRender();
    }

    /**
     * Releases both renderer surface textures and the cached frames of the current source and of
     * the next part's source, when they are seekable. refactorGPUResource handles the recreated
     * texture.
     */
    public void releaseGPUResource() {
        if (glFfmpegPlayer != null && oesPlayView != null) {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
            if (glFfmpegPlayer != null) {
                VideoSource videoSource = glFfmpegPlayer.getVideoSource();
                if (videoSource instanceof SeekableVideoSource) {
                    SeekableVideoSource seekableVideoSource = (SeekableVideoSource) videoSource;
                    seekableVideoSource.releaseFrames();
                }
                VideoPart nextVideoPart = glFfmpegPlayer.getNextPart();
                if (nextVideoPart != null) {
                    VideoSource nextVideoSource = nextVideoPart.getVideoSource();
                    if (nextVideoSource instanceof SeekableVideoSource) {
                        SeekableVideoSource seekableVideoSource = (SeekableVideoSource) nextVideoSource;
                        seekableVideoSource.releaseFrames();
                    }
                }
            }
        }
    }

    /**
     * Overload with no extra rotation.
     */
    public void initTopLayout(int videoWidth, int videoHeight, int oriRotate) {
        initTopLayout(videoWidth, videoHeight, oriRotate, 0);
    }

    /**
     * Lays out the GL video and every overlay at canvas size, and places the watermark. A current
     * part must exist, because its mirror and flip flags are read directly.
     */
    public void initTopLayout(int videoWidth, int videoHeight, int oriRotate, int setRotate) {
        // Nothing that affects the layout has changed since the last call
        if (videoWidth == lastiniWidth && videoHeight == lastiniHeight
                && oriRotate == lastiniOriRotate && setRotate == lastiniSetRotate
                && bgWidth == lastiniViewWidth && bgHeight == lastiniViewHeight && lastiniMirror == getNowPart().isMirror() && lastiniFlip == getNowPart().isFlip() && !isChangeBg) {
            return;
        }
        // The cache is updated before the layout is applied, so an identical call that follows
        // returns at once.
        lastiniWidth = videoWidth;
        lastiniHeight = videoHeight;
        lastiniOriRotate = oriRotate;
        lastiniSetRotate = setRotate;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = getNowPart().isMirror();
        lastiniFlip = getNowPart().isFlip();

        VideoPart part = getNowPart();
        // The current part's valid-area scales are applied before the video layout is set from the
        // size, rotation and mirror/flip flags.
        oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
        oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());
        oesPlayView.setVideoLayout(videoWidth, videoHeight, bgWidth, bgHeight, oriRotate, setRotate,part.isMirror(), part.isFlip());

        {
            // One params object is shared by all three overlays, so they always have the same
            // canvas size.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
            layoutParams.width = bgWidth;
            layoutParams.height = bgHeight;
            touchStickerView.setLayoutParams(layoutParams);
            touchAnimView.setLayoutParams(layoutParams);
            drawFrameView.setLayoutParams(layoutParams);
        }

        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.width = bgWidth;
            layoutParams.height = bgHeight;
            lineView.setLayoutParams(layoutParams);
        }

        {// Watermark
            Watermark watermark = videoProject.getWatermark();
            // Right-to-left layout anchors the watermark from the left. The margin is the side
            // letterbox plus the watermark offset: on a 1200-wide view with a 1000-wide canvas and
            // offset 0.02, that is 100 + 20 = 120.
            if (SysConfig.isArabic) {
                if (watermark != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
                    layoutParams.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getOffsetX());
                    layoutParams.width = Math.round(bgWidth * watermark.getWidthRatio());
                    // The height follows from the scaled width and the watermark's aspect ratio.
                    layoutParams.height = Math.round(layoutParams.width / watermark.getAspectRatio());
                    watermarkImage.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                    delParams.gravity = Gravity.LEFT;
                    // The delete icon's margin is 12 dp smaller than the watermark's, which pulls
                    // it 12 dp toward the left edge.
                    delParams.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getOffsetX()) - ScreenInfoUtil.dipToPx(getContext(), 12);
                    delImage.setLayoutParams(delParams);

                    RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                    // Bottom margin is the bottom letterbox, (view height − canvas height) / 2,
                    // plus the vertical offset scaled by the canvas height.
                    groupParams.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermark.getOffsetY());
                    watermarkBtn.setLayoutParams(groupParams);
                }
            } else {
                if (watermark != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
                    layoutParams.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getOffsetX());
                    layoutParams.width = Math.round(bgWidth * watermark.getWidthRatio());
                    layoutParams.height = Math.round(layoutParams.width / watermark.getAspectRatio());
                    watermarkImage.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                    // Mirror of the left-anchored case, using right margins; the delete icon's
                    // margin is 12 dp smaller than the watermark's.
                    delParams.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getOffsetX()) - ScreenInfoUtil.dipToPx(getContext(), 12);
                    delImage.setLayoutParams(delParams);

                    RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                    groupParams.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermark.getOffsetY());
                    watermarkBtn.setLayoutParams(groupParams);
                }
            }
        }
    }

    /**
     * Runs once the texture is ready. It recomputes the canvas, applies the project background,
     * lays out the video and overlays if a source and part exist, and then redraws.
     */
    private void reVideoShowLayout() {
        if (glFfmpegPlayer == null) {
            return;
        }
        initBgLayout();
        if (videoProject.getBackgroundRes() instanceof BlurBackgroundRes) {
            oesPlayView.setUseBgBlur(true);
        } else {
            oesPlayView.setUseBgBlur(false);
            if (videoProject != null && videoProject.getBackgroundRes() != null) {
                oesPlayView.setBgImage(bgBitmap(videoProject.getBackgroundRes()));
            }
        }
        if (glFfmpegPlayer != null && glFfmpegPlayer.getVideoSource() != null && glFfmpegPlayer.getNowPart() != null) {
            initTopLayout(
                    glFfmpegPlayer.getVideoWidth(), glFfmpegPlayer.getVideoHeight(),
                    glFfmpegPlayer.getVideoSource().getOriRotate(), glFfmpegPlayer.getNowPart().getRotate());
        }
        oesPlayView.refreshView();
        updateVideoLocation();
        requestLayout();
    }

    // The player can only be set up once the view has a real size
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The flag is set before the init attempt, so a project set earlier can now finish its
        // setup.
        isChangeSized = true;
        iniGlFfmpegPlayer();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Overlays are invalidated along with this view, so one call redraws all of them.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        drawFrameView.invalidate();
        touchStickerView.invalidate();
        touchAnimView.invalidate();
    }

    /**
     * onPlay is reported when playLaterPause starts playback; onPause is reported when the armed
     * pause time is reached.
     */
    public interface PlayLaterPauseListener {
        void onPlay();
        void onPause();
    }

    public interface refactorGPUResourceListener {
        void onRefactorGPUResourceSuccess();
    }

    /**
     * Receives the play and pause toggles triggered by touch-animation gestures, plus a notice
     * when the touch ends.
     */
    public interface TouchListener {
        void onPlay();
        void onPause();
        void onShowReward();
    }
}
