/*
 * Lets the user trim one video: the clip described by the JSON extra is loaded, previewed and cut
 * with two handles, and the chosen frame range goes back as JSON under the same key. onCreate
 * wires the views and starts a loader thread that builds a one-part project, prepares it and
 * messages the main-thread handler. The handler binds the player and fills a row of ten
 * thumbnails, which share one decode buffer and bitmap that replacePlaySource resizes per source.
 * The volatile isRelease flag, set first in onDestroy, lets loading and thumbnail decoding stop
 * early before sources, audio, stickers and stored gallery preference keys are released.
 */
package com.pribelio.prox.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.view.TouchStickerView;
import com.pribelio.prox.view.VideoPlayView;
import com.pribelio.prox.widgets.TickView2;
import com.pribelio.prox.widgets.VideoTimeControllerTabStrip;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AudioGroup;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CuttingVideoActivity extends FragmentActivityTemplate implements View.OnClickListener {

    /**
     * Ties one project part to how many of the previewNumber thumbnail slots it fills; getThumb
     * walks these in order, summing frameNumber, to find which part a slot belongs to.
     */
    public class PreviewIconData {
        public int frameNumber;
        public VideoPart videoPart;
    }

    private VideoItemInfo videoItemInfo;

    private SimpleDateFormat simpleDateFormat;
    /**
     * Minutes and seconds; with the GMT zone set in onCreate, a millisecond duration such as 83000
     * formats as 01:23 with no local offset added.
     */
    private String DATE_TO_STRING_SHORT_PATTERN = "mm:ss";

    private LinearLayout recyclerView;
    private TickView2 tickView;

    private View imgBack;
    private View imgConfirm;

    private TextView textThisTime;
    private TextView textTotalTime;
    private ImageView btnPlay;
    private SeekBar seekBar;

    private VideoPlayView playView;
    private VideoProject project;

    private VideoPart videoPart;
    private VideoSource previewSource;

    private VideoTimeControllerTabStrip videoTimeControllerTabStrip;

    /**
     * Fallback thumbnail size in pixels; initPreview overwrites both from the strip height and a
     * tenth of the screen width, and getThumb restores 40 and 50 when those come out zero or
     * negative.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    /**
     * Number of thumbnail slots across the strip, also the divisor for each thumbnail's width and
     * for the frame spacing between sampled frames.
     */
    private int previewNumber = 10;
    /**
     * Play button state; it starts false, so the first tap pauses.
     */
    private boolean isPause = false;

    /**
     * Full-size RGB_565 frame that pixs is copied into before it is scaled into a thumbnail;
     * replacePlaySource recreates it for each new preview source.
     */
    private Bitmap cacheFrame;
    /**
     * Raw frame bytes, width*height*2 for two bytes per RGB_565 pixel, passed to
     * VideoGrabber.readFrame and then copied into cacheFrame.
     */
    private byte[] pixs;
    /**
     * Checked by the loader thread and by thumbnail decoding so work stops once onDestroy sets it;
     * volatile so the loader thread sees that write.
     */
    private volatile boolean isRelease;
    private Thread thread;
    /**
     * Slot-to-part table built by getThumb; iteration over it is also locked on the list itself,
     * as the synchronized wrapper only guards single calls.
     */
    private List<PreviewIconData> videoIcons = Collections.synchronizedList(new ArrayList<PreviewIconData>());

    /**
     * Created on the main thread with that thread's looper, so the loader thread's message makes
     * initPlayer, initPreview and the dialog dismissal run on the UI thread, only after
     * project.prepare has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initPlayer();

            initPreview();

            dismissProcessDialog();
        }
    };

    /**
     * Renders slot i of the thumbnail strip: finds the part and the slot's offset within it, seeks
     * the preview grabber to the matching frame and scales the decoded frame into a thumbWidth by
     * thumbHeight bitmap. Returns null when the activity is released part-way or the source has no
     * grabber, and a blank bitmap when no cached frame exists.
     */
    private synchronized Bitmap getThumb(int i){
        // Total time is pushed to the trim strip and the tick ruler on every call, before any slot
        // is drawn.
        videoTimeControllerTabStrip.setLengthInTime(project.getTotalTime());
        tickView.setTotalTime(project.getTotalTime());

        int beforeThisFrameNumber;
        for (VideoPart videoPart : project.getVideoParts()){
            // Share of the strip's slots for this part: for a single part whose length equals the
            // total the ratio is 1, giving ((1*10)*10)/10 = 10 slots.
            double frameNumber = ((videoPart.getLengthInTime() / project.getTotalTime() * 10) * previewNumber) / 10;
            PreviewIconData previewIconData = new PreviewIconData();
            previewIconData.videoPart = videoPart;
            previewIconData.frameNumber = (int) Math.round(frameNumber);
            videoIcons.add(previewIconData);
        }
        beforeThisFrameNumber = 0;
        // Cumulative search: with one 10-slot entry and i = 3, count reaches 10, 3 < 10, so the
        // offset within the part is 10 - (10 - 3) = 3. Switching sources here also reallocates
        // pixs and cacheFrame for the new frame size.
        synchronized (videoIcons){
            int count = 0;
            for (PreviewIconData previewIconData : videoIcons){
                count += previewIconData.frameNumber;
                if(i < count){
                    VideoPart videoPart = previewIconData.videoPart;
                    if(previewSource != videoPart.getVideoSource()){
                        replacePlaySource(videoPart.getVideoSource());
                    }
                    beforeThisFrameNumber = previewIconData.frameNumber - (count - i);
                    break;
                }
            }
        }
        // Covers initPreview having measured a zero screen width or a strip that has not been laid
        // out yet.
        if (thumbWidth <= 0) {
            thumbWidth = ScreenInfoUtil.getScreenWidth(this) / previewNumber;
            if (thumbWidth <= 0) {
                thumbWidth = 40;
            }
        }
        if (thumbHeight <= 0) {
            thumbHeight = recyclerView.getMeasuredHeight();
            if(thumbHeight <= 0){
                thumbHeight = 50;
            }
        }

        Bitmap bmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

        // Uses the field videoPart, the part created by loadVideo, not the loop variable above.
        // With 300 frames and 10 slots, frameSpace is 30 and slot 3 starts 90 frames into the
        // part.
        int frameLength = videoPart.getFrameLength();
        int frameSpace = Math.round((float) frameLength / previewNumber);
        int beforeFrameLength = frameSpace * beforeThisFrameNumber;

        Canvas canvas = new Canvas(bmp);
        Matrix matrix = new Matrix();

        float viewRate = (float) thumbWidth / (float) thumbHeight;

        if (isRelease) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
            return null;
        }
        if(cacheFrame != null && ! cacheFrame.isRecycled()){
            int srcWidth = cacheFrame.getWidth();
            int srcHeight = cacheFrame.getHeight();

            VideoGrabber g = null;
            g = previewSource.getVideoGrabber();

            if (g != null) {
                int rotation = g.getRotation();
                // A frame rotated 90 or 270 degrees is displayed with width and height swapped, so
                // the fit uses the swapped sizes.
                if (rotation == 90 || rotation == 270) {
                    int temp = srcHeight;
                    srcHeight = srcWidth;
                    srcWidth = temp;
                }

                // Scale picks the side that makes the frame cover the thumbnail: a 40x50 thumbnail
                // (rate 0.8) and a 1920x1080 frame (rate 1.78) scale by height, 50/1080 ≈ 0.046,
                // giving a width of about 89 that the centring below trims by about 24 pixels per
                // side.
                float scale;
                float vcRate = (float) srcWidth / (float) srcHeight;
                if (viewRate > vcRate) {
                    scale = (float) thumbWidth / (float) srcWidth;
                } else {
                    scale = (float) thumbHeight / (float) srcHeight;
                }
                matrix.setScale(scale, scale);
                // Rotation is applied about the thumbnail centre after scaling, then rw and rh
                // centre the scaled frame; negative values crop the overflowing side evenly.
                matrix.postRotate(rotation, thumbWidth / 2, thumbHeight / 2);

                float rw = ((float) thumbWidth - (float) srcWidth * scale) / 2;
                float rh = ((float) thumbHeight - (float) srcHeight * scale) / 2;
                matrix.postTranslate(rw, rh);

                // Seeking and reading are slow, so isRelease is checked again after each step
                // before the shared buffers are touched.
                g.seekFrame(videoPart.getStartFrameIndex() + beforeFrameLength);
                if (isRelease) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    return null;
                }
                g.readFrame(pixs);

                if (isRelease) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    return null;
                }
                // pixs holds width*height*2 bytes, matching the RGB_565 cacheFrame that
                // replacePlaySource set up for the same source.
                ByteBuffer buf = ByteBuffer.wrap(pixs);
                cacheFrame.copyPixelsFromBuffer(buf);
                if(cacheFrame != null){
                    canvas.drawBitmap(cacheFrame, matrix, null);
                }
                matrix.postTranslate(thumbWidth, 0);
            } else {
                return null;
            }
        }
        return bmp;
    }

    /**
     * Binds the prepared project to the player view and connects playback callbacks to the seek
     * bar and time labels; it does nothing without a project or with no parts, and finishes the
     * activity if the player view is gone.
     */
    private void initPlayer() {
        if (project == null) {
            return;
        }
        synchronized (project) {
            if (project == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (project.getVideoPartSize() == 0) {
                return;
            }
            playView.hideWatermarkBtn();
            playView.setVideoProject(project);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playProgress(int progress) {
                    // Mirrors playback into the seek bar; the listener in onCreate sends a dragged
                    // value back, clamped to 999.
                    seekBar.setProgress(progress);
                }

                @Override
                public void playTime(long currentTime, String currentVideoPlayTimeStr) {
                    if (CuttingVideoActivity.this.playView == null) {
                        return;
                    }
                    textThisTime.setText(simpleDateFormat.format(currentTime));
                    // The total shown is the loaded part's length, formatted the same way as the
                    // current time.
                    textTotalTime.setText(simpleDateFormat.format(videoPart.getLengthInTime()));
                }

                @Override
                public void playTimeInPart(int videoPartNubmer, double videoTime) {
                }

                @Override
                public void stop() {

                }
            });
            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void onClickEidt(AnimTextSticker sticker) {

                }

                @Override
                public void updateStickerTime() {

                }

                @Override
                public void onCloseEidt(VideoSticker sticker) {

                }

                @Override
                public void selectSticker(VideoSticker sticker) {
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onPlay() {
                }
            });
            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

       // This uses the strip's measured width, so it waits until layout has run, after initPreview.
       recyclerView.post(() -> videoTimeControllerTabStrip.addMusicPart(this.recyclerView.getMeasuredWidth()));
    }
    /**
     * Sizes each thumbnail to a tenth of the screen width and the strip's measured height, then
     * adds previewNumber equally weighted ImageViews, decoding each thumbnail synchronously on
     * this thread.
     */
    private void initPreview() {
        thumbHeight = recyclerView.getMeasuredHeight();
        thumbWidth = ScreenInfoUtil.getScreenWidth(this) / previewNumber;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        for (int i = 0; i < previewNumber; i++) {
            ImageView imageView = new ImageView(CuttingVideoActivity.this);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap bitmap = getThumb(i);
            imageView.setImageBitmap(bitmap);
            recyclerView.addView(imageView);
        }
    }

    /**
     * Adds the whole clip as one part, frames 0 to the source's frame count, creating the project
     * on first use; the part is also kept in the videoPart field that getThumb and the time label
     * read.
     */
    private VideoPart loadVideo(VideoItemInfo videoItemInfo) {
        if (project == null) {
            project = new VideoProject();
        }
        SeekableVideoSource vs = new SeekableVideoSource();
        // High-resolution decoding is used only on screens at least 1080 pixels wide.
        boolean size = ScreenInfoUtil.getScreenWidth(this) >= 1080 ? true : false;
        vs.setHighResolution(size);
        vs.setPath(videoItemInfo.getPath());
        videoPart = new VideoPart(vs, 0, vs.getFrameNumber());
        if (project != null) {
            project.addVideoPart(videoPart);
        }
        return videoPart;
    }

    /**
     * Makes vs the source thumbnails are read from: rewinds the previous source's grabber to frame
     * 0, then reallocates pixs and cacheFrame at the size of vs, falling back to a 100x100 bitmap
     * when that size is not positive.
     */
    private void replacePlaySource(VideoSource vs) {
        if(previewSource != null){
            if(previewSource.getVideoGrabber() != null){
                previewSource.getVideoGrabber().seekFrame(0);
            }
        }
        previewSource = vs;
        int width = vs.getVideoWidth();
        int height = vs.getVideoHeight();

        pixs = new byte[width * height * 2];

        if(cacheFrame != null && ! cacheFrame.isRecycled()){
            cacheFrame.recycle();
            cacheFrame = null;
        }

        if(width > 0 && height > 0){
            cacheFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }else{
            cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        }

    }

    /**
     * Loads and prepares the project off the main thread, checking isRelease between steps so a
     * destroyed activity stops early, then messages the handler. The project and handler fields
     * are read into locals so a null set by onDestroy part-way does not affect the remaining
     * steps.
     */
    private void runload() {
        thread = new Thread() {
            @Override
            public void run() {
                if (videoItemInfo == null) return;
                loadVideo(videoItemInfo);
                VideoProject project = CuttingVideoActivity.this.project;
                if (project == null || isRelease) {
                    return;
                }

                // Takes the aspect ratio from the first part's source when none is set yet.
                if (project.getVideoAspectRatio() <= 0 && project.getVideoPartSize() > 0) {
                    project.setVideoAspectRatio(project.getVideoPart(0).getVideoSource().getAspectRatio());
                }
                if (project.getBackgroundRes() == null) {
                    BackgroundRes backgroundRes = null;
                    // Low-end devices get a plain black background instead of a blurred one.
                    if (VlogUApplication.isLowPhone) {
                        backgroundRes = new ColorBackgroundRes();
                        ((ColorBackgroundRes)backgroundRes).setColor(Color.BLACK);
                    } else {
                        backgroundRes = new BlurBackgroundRes();
                    }
                    project.setBackgroundRes(backgroundRes);
                }
                if (isRelease) {
                    return;
                }
                project.prepare();

                Handler handler = CuttingVideoActivity.this.handler;
                if (handler != null && !isRelease) {
                    handler.sendMessage(new Message());
                }
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                playView.pause();
                finish();
                break;
            // Confirm turns the strip's handle positions, fractions of the clip, into frame
            // indexes: 300 frames with handles at 0.2 and 0.8 give 60 and 240, truncated. The
            // updated info goes back as JSON under the same key in the launching intent, with
            // RESULT_OK.
            case R.id.img_confirm:
                playView.pause();

                videoTimeControllerTabStrip.getLeftScale();
                int frameLength = project.getVideoPart(0).getFrameLength();
                videoItemInfo.setStartFrameIndex((int) ((double) frameLength * (videoTimeControllerTabStrip.getLeftScale())));
                videoItemInfo. setEndFrameIndex((int) ((double) frameLength * (videoTimeControllerTabStrip.getRightScale())));

                Gson gson = new Gson();
                getIntent().putExtra("cutting_video_key", gson.toJson(videoItemInfo));
                this.setResult(RESULT_OK, getIntent());
                finish();
                break;
            // Toggles playback and swaps the button icon, keeping isPause in step with the player.
            case R.id.btn_play:
                if (isPause){
                    isPause = false;
                    btnPlay.setImageResource(R.mipmap.img_top_stop);
                    playView.play();
                }else{
                    isPause = true;
                    btnPlay.setImageResource(R.mipmap.img_top_play);
                    playView.pause();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes at once when the extra is missing, empty or parses to null, since every later
        // step needs the clip info.
        String json = getIntent().getStringExtra("cutting_video_key");
        if(json == null || json.equals("")){
            finish();
            return;
        }
        Gson gson = new Gson();
        videoItemInfo = gson.fromJson(json, VideoItemInfo.class);

        if(videoItemInfo == null){
            finish();
            return;
        }

        setContentView(R.layout.activity_cutting_video);

        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        recyclerView = findViewById(R.id.recycler_view);
        tickView = findViewById(R.id.tick_view);
        playView = findViewById(R.id.video_play_view);
        btnPlay = findViewById(R.id.btn_play);
        textThisTime = findViewById(R.id.txt_this_time);
        textTotalTime = findViewById(R.id.txt_total_time);
        seekBar = findViewById(R.id.seek_bar);
        videoTimeControllerTabStrip = findViewById(R.id.video_controller_tab_strip);

        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);

        playView.setPlayViewBg(getResources().getColor(R.color.bg_222));

        imgBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playView == null) return;
                int progress = seekBar.getProgress();
                // Keeps the value below 1000 before it is passed to the player.
                if (progress >= 1000) progress = 999;
                playView.setPlayProgress(progress);
            }
        });

        // The dialog stays up until the handler runs after the loader thread finishes.
        showProcessDialog();

        runload();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so the loader thread and any thumbnail decoding stop; the handler is then
        // emptied and nulled so a pending or late message never calls initPlayer on a destroyed
        // activity.
        isRelease = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(playView != null) {
            playView.stop();
            playView.release();
        }
        playView = null;

        if (project == null) return;
        // Parts may share a source, so each distinct source is collected once and released once.
        List<VideoSource> videoSources = new ArrayList<>();
        for (VideoPart videoPart : project.getVideoParts()) {
            if (videoSources.indexOf(videoPart.getVideoSource()) < 0) {
                videoSources.add(videoPart.getVideoSource());
            }
        }
        for (VideoSource videoSource : videoSources) {
            videoSource.release();
        }
        project.getVideoParts().clear();

        if (project.getAudioGroupSize() > 0) {
            for (AudioGroup audioGroup : project.getAudioGroups()) {
                if (audioGroup.getAudioParts() != null && audioGroup.getAudioParts().size() > 0) {
                    // Only the first audio part's source in each group is released.
                    audioGroup.getAudioParts().get(0).getAudioSource().release();
                }
            }
            project.getAudioGroups().clear();
        }

        if(project.getVideoStickers() != null){
            if(project.getVideoStickers().size() > 0){
                for (VideoSticker videoSticker : project.getVideoStickers()) {
                    videoSticker.release();
                }
            }
            project.getVideoStickers().clear();
        }

        project = null;

        // Clears gallery selection entries kept in preferences: a count key and one indexed key
        // per selected video, for indexes 0 to count - 1.
        int count = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        PreferencesUtil.remove(this, "Tag", "gallery_video_info_number_key");
        for (int i = 0; i < count; i++) {
            PreferencesUtil.remove(this, "Tag", "gallery_select_video_info_key" + i);
        }
    }


}
