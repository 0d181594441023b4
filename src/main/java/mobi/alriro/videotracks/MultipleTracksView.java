package mobi.alriro.videotracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.parts.AudioEffectTrackView;
import mobi.alriro.videotracks.parts.AudioTrackPart;
import mobi.alriro.videotracks.parts.AudioTrackView;
import mobi.alriro.videotracks.parts.BaseTrack;
import mobi.alriro.videotracks.parts.EffectTrackPart;
import mobi.alriro.videotracks.parts.MusicTrackPart;
import mobi.alriro.videotracks.parts.StickerTrackPart;
import mobi.alriro.videotracks.parts.TextTrack;
import mobi.alriro.videotracks.parts.TransitionTrackPart;
import mobi.alriro.videotracks.parts.VideoTrack;
import mobi.alriro.videotracks.row.FilterRowLayout;
import mobi.alriro.videotracks.row.TrackRowLayout;

public class MultipleTracksView extends View {

    /**
     * Holder lists, one per kind of non-video row; each BaseTrack wraps one project part, and
     * layout, drawing and hit testing read these lists directly. audioEffectTracks is cast to
     * AudioEffectTrackView in panBy and updateAudioEffectOffset, so it must hold only that type.
     */
    protected List<BaseTrack> musicTracks,effectTracks,stickerTracks,textTracks,audioEffectTracks;
    /**
     * Clip holders in project order; their summed widths give trackWidth, and time2pix and
     * pix2time walk this list, so its order must match the project's video part order.
     */
    protected List<VideoTrack> videoTracks;
    /**
     * Filled only by addOverlayVideo in this class; drawn by onDrawWidgets and hit-tested before
     * all other tracks.
     */
    protected List<BaseTrack> overlayVideoTracks;
    /**
     * Transition holders taken from each VideoTrack's getTransTrack; addVideoPart and
     * splitVideoPart insert into it by clip index.
     */
    protected List<TransitionTrackPart> transTracks;

    /**
     * Set by iniTracks; many methods dereference it without a null check.
     */
    protected VideoProject videoProject;

    /**
     * Applied to the canvas at the start of every onDraw, turning on anti-aliasing and bitmap
     * filtering for all drawing.
     */
    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;

    protected TrackRowLayout musicRowHandler,effectRowHandler,stickerRowHandler,textRowHandler;
    /**
     * White 2dp line drawn at the horizontal centre of the view, marking the playhead.
     */
    protected Paint centreLinePaint;
    /**
     * Half the screen width in px; the canvas is translated so that canvas x equal to xScroll
     * lands at this screen x.
     */
    protected float startLocation;
    protected float validTrackWidth;
    /**
     * Zero until the first audio-effect track appears, then 35dp in px; it pushes the music row
     * down and drives the shrinking of effect tracks in panBy. Nothing in this class sets it back
     * to zero.
     */
    protected float audioEffectHeight = 0;


    /**
     * Height of the opaque band behind the video strip, given in dp here and converted to px in
     * iniView before any row layout reads it.
     */
    protected float videoBgMaskHeight = 86;
    protected float bgTopPadding=0;
    protected Paint bgPaint;
    private Rect bgRect;
    /**
     * Given in dp here and converted to px in iniView; the band starts this far left of canvas x
     * 0.
     */
    private float bgMaskLeftWidth=15;

    /**
     * Threshold in px (5dp after conversion): scroll corrections larger than this are animated,
     * smaller ones are applied at once.
     */
    protected float scrollMoveLimit=5;

    /**
     * Vertical offset of the scrolling rows; panBy clamps it to [minYScroll, maxYScroll], and
     * minYScroll is not assigned in this class.
     */
    protected double yScroll;
    /**
     * Canvas x of the playhead; panBy lets it leave [0, trackWidth] only by one step and then only
     * allows moves back toward that range.
     */
    protected double xScroll;
    /**
     * Sum of all current clip widths including paddings, set by iniTracks and updateAllTrackCoords
     * and adjusted by clip add, remove and drag.
     */
    protected float trackWidth;
    /**
     * Pixels per second of media: iniTracks divides a pixel width by a length in seconds, and
     * testCutEnable multiplies px / scale by 1000 to get milliseconds.
     */
    protected float pxTimeScale;
    protected TimeRuler trackTimeMeasure;

    /**
     * Playback time in ms last set by setProgress or adjustNowPlayFrame; onDraw passes it to the
     * ruler.
     */
    protected long nowTime;

    protected TracksListener tracksListener;
    protected AddPartButton addPartButton;
    protected MoveArrowDrawer partSwapCursor;
    /**
     * Non-video track being dragged after a long press or movePart; onDraw draws it last among the
     * rows, and ACTION_UP ends the drag in finishMoveTrackPart.
     */
    protected BaseTrack moveTrackPart;
    /**
     * Currently selected track of any kind, or null; while set, onDown checks its thumbs, and
     * ACTION_UP writes its edges back to its part.
     */
    protected BaseTrack selectTrackPart;
    /**
     * Clip being reordered; while set it is out of videoTracks and out of the project, and only
     * finishMoveVideoTrack puts it back.
     */
    protected VideoTrack moveVideoTrackPart;
    /**
     * Last touch point in view coordinates; drag handlers measure movement from it before
     * onTouchEvent overwrites it.
     */
    protected PointF touchPoint;

    /**
     * Starts true; onLongPress does nothing when it is false.
     */
    protected boolean isLongPress=true;
    /**
     * Created on the constructing thread; every animation step, repaint and AutoMoveThread step is
     * posted to it, so they run one at a time on that thread.
     */
    protected Handler handler = new Handler();
    /**
     * Snap window in ms for moves and trims; it is turned into pixels with
     * time2pix(adsorptionTime), which is the x of 300 ms on the strip and so includes the first
     * clip's left padding.
     */
    protected int adsorptionTime = 300;
    /**
     * Upper limit for pxTimeScale, 35dp in px per second; iniTracks and postTrackScale both
     * respect it.
     */
    protected float maxPxTimeScale;
    protected float minYScroll;
    /**
     * Set by changeBorderYScroll; zero means the rows fit and vertical scrolling is off.
     */
    protected float maxYScroll;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGesture;

    private float touchX;
    private float touchY;

    private static final String TOUCH_EDIT_PART_KEY = "long_touch_sticker_key";

    /**
     * Set in onDown when the touch hits a thumb of the selected track; while either is set,
     * horizontal scrolls trim that edge instead of panning, pinch is ignored, and ACTION_UP snaps
     * that edge before both are cleared.
     */
    private boolean selectLeftThumbFlag=false;
    private boolean selectRightThumbFlag=false;

    /**
     * Result of the last testCutEnable, read through isCutEnable().
     */
    private boolean isCutEnable = true;

    /**
     * Set when a pinch ends; the next ACTION_UP re-enables small transitions on the clips and
     * relays the strip out.
     */
    private boolean isChangeScale=false;

    /**
     * True while an animated scrollTracksBy runs; other animated scroll requests made meanwhile
     * are dropped, not queued.
     */
    private boolean xScrolling=false;

    /**
     * Edge auto-scroll thread while a clip is dragged near a side of the view; at most one exists,
     * and ACTION_UP or leaving the edge zone stops it.
     */
    private AutoMoveThread autoMoveThread;

    /**
     * With any sticker, filter, audio, overlay or effect in the project, the strip sits right
     * below the ruler; otherwise a 50dp strip is centred vertically, e.g. a 600 px view at density
     * 3 gives (600 - 150) / 2 = 225. The result depends on getHeight(), so it is 0-based or
     * negative before layout.
     */
    protected float getVideoTrackTopPadding(){
        if(videoProject != null){
            if(videoProject.getStickerSize()>0 || videoProject.getFilterSize()>0 || videoProject.getAudioPartSize()>0 ||
                    videoProject.getOverlaySize() > 0 || videoProject.getEffectSize() >0 ){
                return trackTimeMeasure.getHeight();
            }
        }
        int time = ScreenInfoUtil.dip2px(getContext(), 50);
        float top = (getHeight() - time) / 2f;
        return top;
    }




    public MultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        iniView();
    }

    public MultipleTracksView(Context context) {
        super(context);

        iniView();
    }

    /**
     * The order matters: the lists must exist before callCreateTrackRowHandlers passes them to the
     * row layouts, and videoBgMaskHeight must already be in px because createMusicRowHandler uses
     * it as the music row's top margin.
     */
    private void iniView(){
        videoTracks = new ArrayList<>();
        stickerTracks = new ArrayList<>();
        textTracks = new ArrayList<>();
        musicTracks = new ArrayList<>();
        audioEffectTracks = new ArrayList<>();
        effectTracks = new ArrayList<>();
        transTracks = new ArrayList<>();
        overlayVideoTracks = new ArrayList<>();

        mGesture = new GestureDetector(getContext(), new GestureListener());
        mScaleDetector =new ScaleGestureDetector(getContext(),new ScaleGestureListener());

        paint=new Paint();
        paint.setColor(Color.parseColor("#C981DF"));
        paint.setStyle(Paint.Style.FILL);
        touchPoint=new PointF();
        centreLinePaint=new Paint();
        centreLinePaint.setStyle(Paint.Style.FILL);
        centreLinePaint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(), 2));
        centreLinePaint.setColor(Color.WHITE);

        // Uses the screen width, not the view width, so the playhead is at the view centre only
        // when the view spans the screen.
        startLocation=ScreenInfoUtil.getScreenWidth(getContext())/2f;
        // Converts the dp value in place; running this twice would scale it twice.
        bgMaskLeftWidth = ScreenInfoUtil.dip2px(getContext(),bgMaskLeftWidth)  ;
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#272727"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgRect = new Rect();

        // Clears no flags (0) and sets anti-alias and bitmap filtering on every draw.
        drawFilter=new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        videoBgMaskHeight = ScreenInfoUtil.dip2px(getContext(),86);
        scrollMoveLimit = ScreenInfoUtil.dip2px(getContext(),scrollMoveLimit);
        callCreateTrackRowHandlers();
        maxPxTimeScale= ScreenInfoUtil.dip2px(getContext(), 35);
        partSwapCursor=createPartSwapCursor();
        addPartButton=createAddPartButton();
        setTrackTimeMeasure();

        // Repaint requests from RepaintHub are posted to the handler, so invalidate runs on the
        // handler's thread; this replaces any listener an earlier view registered there.
        RepaintHub.getInstance().setRepaintListener(() -> handler.post(this::invalidate));
    }

    /**
     * Factory hook so subclasses can supply their own cursor; iniView calls it once.
     */
    protected MoveArrowDrawer createPartSwapCursor() {
        return new MoveArrowDrawer();
    }

    protected AddPartButton createAddPartButton(){
        return new AddPartButton();
    }

    /**
     * Extra indirection so subclasses can skip or wrap row creation while iniView keeps the same
     * call.
     */
    protected void callCreateTrackRowHandlers(){
        createTrackRowHandlers();
    }

    /**
     * Builds the four rows over their track lists and then links them; a subclass that returns
     * null for a row leaves a gap that the null checks elsewhere tolerate.
     */
    protected void createTrackRowHandlers(){
        musicRowHandler=createMusicRowHandler(musicTracks);
        effectRowHandler=createEffectRowHandler(effectTracks);
        stickerRowHandler=createStickerRowHandler(stickerTracks);
        textRowHandler=createTextRowHandler(textTracks);
        iniRowHandlerSequence();
    }

    /**
     * Expands the given row and collapses every other one; null leaves all rows as they are.
     */
    protected void showRowHandler(TrackRowLayout showRow){
        if(showRow!=null){
            for (TrackRowLayout rowLayout:getRowHandlers()){
                if(showRow!=rowLayout){
                    rowLayout.setSmall(true);
                }
            }
            showRow.setSmall(false);
        }
    }

    /**
     * New list of the non-null rows in the fixed order music, effect, sticker, text; callers may
     * change it freely.
     */
    private List<TrackRowLayout> getRowHandlers(){
        List<TrackRowLayout> list=new ArrayList<>();
        if(musicRowHandler !=null ){
            list.add(musicRowHandler);
        }
        if(effectRowHandler!=null){
            list.add(effectRowHandler);
        }
        if(stickerRowHandler!=null){
            list.add(stickerRowHandler);
        }
        if(textRowHandler !=null){
            list.add(textRowHandler);
        }
        return list;
    }

    /**
     * Links each row to the one under it (music, effect, sticker, text); it has to run again
     * whenever musicRowHandler is recreated so the new instance is linked.
     */
    protected void iniRowHandlerSequence(){
        if(musicRowHandler !=null){
            musicRowHandler.setBelowTrackPartRowHandler(effectRowHandler);
        }
        if(effectRowHandler!=null){
            effectRowHandler.setBelowTrackPartRowHandler(stickerRowHandler);
        }
        if(stickerRowHandler !=null){
            stickerRowHandler.setBelowTrackPartRowHandler(textRowHandler);
        }
    }

    /**
     * The ruler converts through this view's own mapping, so its ticks follow clip paddings
     * instead of a plain linear scale.
     */
    protected void setTrackTimeMeasure() {
        trackTimeMeasure = new TimeRuler();
        trackTimeMeasure.setProxy(new TimeRuler.TimeMapper() {
            @Override
            public long pix2time(double pix) {
                return MultipleTracksView.this.pix2time(pix);
            }

            @Override
            public double time2pix(double delta) {
                return MultipleTracksView.this.time2pix(delta);
            }
        });
    }

    /**
     * Walks the clips adding their lengths; in the clip that holds t it returns the widths of
     * earlier clips, plus its left padding, plus t's share of its valid width. Example: clips of
     * 2000 and 3000 ms, widths 110 and 160, valid widths 100 and 150, left padding 10: t = 2500
     * gives 110 + 10 + 150 * 500 / 3000 = 145. A t at or past the total returns the full strip
     * width.
     */
    protected double time2pix(double t){
        double pix=0;
        double totalTime=0;
        List<BaseTrack> list = new ArrayList<>(videoTracks);
        for (BaseTrack s : list) {
            VideoTrack sv= (VideoTrack) s;
            VideoPart p=sv.getVideoPart();
            totalTime+=p.getLengthInTime();
            // Strict less-than, so a t equal to a clip boundary falls into the next clip and lands
            // after that clip's left padding.
            if (t<totalTime) {
                double dt=t-(totalTime-p.getLengthInTime());
                pix+=sv.getValidTrackWidth()*(dt/p.getLengthInTime())+sv.getLeftPadding();
                break;
            }
            pix+=sv.getTrackWidth();
        }
        return pix;
    }


    /**
     * Finds the clip whose full width holds p and maps p inside it: left padding gives the clip
     * start plus or minus 10 ms, the valid area maps proportionally, and the right padding gives
     * the clip end. With the clips above, p = 145 gives 2000 + 3000 * 25 / 150 = 2500. Past the
     * strip it returns the total length, and negative results become 0.
     */
    protected long pix2time(double p) {
        double pix = 0;
        long time = 0;
        List<BaseTrack> list = new ArrayList<>(videoTracks);
        for (BaseTrack s : list) {
            VideoTrack sv = (VideoTrack) s;
            pix += sv.getTrackWidth();
            VideoPart p1 = sv.getVideoPart();
            if (p < pix) {
                double x = p - (pix - sv.getTrackWidth());
                // inside the left padding: snap slightly before or after the track start
                if (x < sv.getLeftPadding()) {
                    if (x > sv.getLeftPadding() / 2) {
                        time += 10;
                    } else {
                        time -= 10;
                    }
                } else if (x < sv.getTrackWidth() - sv.getRightPadding()) {
                    double dx = x - sv.getLeftPadding();
                    // The compound assignment casts back to long, so fractions of a millisecond
                    // are dropped.
                    time += p1.getLengthInTime() * (dx / sv.getValidTrackWidth());
                } else {
                    time += p1.getLengthInTime();
                }
                break;
            }
            time += p1.getLengthInTime();
        }
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }


    /**
     * Resets both scroll offsets, picks a scale from the first clip, then builds clip, transition,
     * sticker, text, music and effect holders in that order. The other tracks are built after the
     * clips because their placement uses time2pix over videoTracks. A null first part returns
     * after only the scroll reset.
     */
    public void iniTracks(VideoProject videoProject){
        this.videoProject=videoProject;
        yScroll=0;
        xScroll=0;

        // One clip is fitted to the whole screen width; with several clips the first one gets half
        // the screen minus 50dp.
        double showTrackTime = videoProject.getVideoPartSize() == 1 ?  ScreenInfoUtil.getScreenWidth(getContext())
                : ScreenInfoUtil.getScreenWidth(getContext()) / 2.0
                - ScreenInfoUtil.dip2px(getContext(), 50);
        float tempxScale = 0;
        VideoPart temp = videoProject.getVideoPart(0);
        if (temp == null) {
            return;
        }
        // Pixels per second for the first clip, e.g. 1080 px over a 4000 ms clip gives 270; with a
        // 35dp cap of 105 px at density 3, 105 wins.
        tempxScale = (float) (showTrackTime / (temp.getLengthInTime() / 1000.0));
        pxTimeScale = tempxScale > maxPxTimeScale ? maxPxTimeScale : tempxScale;
        validTrackWidth = videoProject.getDuration()/1000*pxTimeScale;

        float trackLeft=0;
        videoTracks.clear();
        transTracks.clear();

        // Read once before the loop, so every clip gets the same top.
        float top= getVideoTrackTopPadding();
        for (int i = 0; i < videoProject.getVideoPartSize(); i++) {
            VideoPart vp=videoProject.getVideoPart(i);
            VideoTrack videoTrack=createVideoTrackPartHolder(vp);
            if(videoTrack ==null){
                continue;
            }
            // Clips are laid out flush, left to right, each starting at the previous one's full
            // right edge including paddings.
            videoTrack.postLocationData(trackLeft,top,trackLeft,top);
            trackLeft+=videoTrack.getTrackWidth();
            videoTracks.add(videoTrack);
            if(videoTrack.getTransTrack() != null){
                transTracks.add(videoTrack.getTransTrack());
            }
        }

        partSwapCursor.setTopY(top);
        trackWidth = trackLeft;

        createStickerTracks();
        createMusicTracks();
        createEffectTracks();
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        // A selected clip stays selected on its new track.
        if (selectTrackPart instanceof VideoTrack) {
            selectVideoPart(((VideoTrack) selectTrackPart).getVideoPart());
        }

        // Also pushes the new visible range to every holder and requests thumbnails for visible
        // clips.
        updateTracksVisible(true);
    }

    /**
     * Uses the current pxTimeScale; callers skip a null result, which subclasses may return.
     */
    protected VideoTrack createVideoTrackPartHolder(VideoPart part){
        VideoTrack videoTrack=new VideoTrack();
        videoTrack.setPxTimeScale(pxTimeScale);
        videoTrack.setVideoPart(part,videoProject);
        videoTrack.update();
        return videoTrack;
    }

    /**
     * Clears and rebuilds the sticker and text rows, so it can run again after project changes;
     * AnimTextSticker parts go to the text row and all other stickers to the sticker row.
     * shotAllTrackPart then lays the rows out and updates the vertical scroll range.
     */
    protected void createStickerTracks() {
        stickerTracks.clear();
        textTracks.clear();
        List<VideoSticker> list = videoProject.getStickers();
        for (VideoSticker p : list) {
            if(p instanceof AnimTextSticker){
                BaseTrack t = createTextTrackPartHolder((AnimTextSticker)p);
                if (t == null) {
                    continue;
                }
                iniTrackPartLocation(t);
                textTracks.add(t);
            }else {
                BaseTrack t = createStickerTrackPartHolder(p);
                if (t == null) {
                    continue;
                }
                iniTrackPartLocation(t);
                stickerTracks.add(t);
            }
        }
        shotAllTrackPart();
    }

    /**
     * AudioEffectPart instances become effect tracks on the video band; every other AudioPart
     * becomes a music track. The first time an effect exists, audioEffectHeight is set and the
     * music row is rebuilt so its top margin includes that band; the zero check keeps this to
     * once.
     */
    protected void createMusicTracks() {
        musicTracks.clear();
        audioEffectTracks.clear();

        for (int i=0;i<videoProject.getAudioPartSize();i++){
            AudioPart p = videoProject.getAudioPart(i);
            if(videoProject.getAudioPart(i) instanceof AudioEffectPart){
                AudioEffectTrackView t = createAudioEffectTrackPartHolder((AudioEffectPart) p);
                if (t == null) {
                    continue;
                }
                iniTrackPartLocation(t);
                audioEffectTracks.add(t);
            }else {
                BaseTrack t = createMusicTrackPartHolder(p);
                if (t == null) {
                    continue;
                }
                iniTrackPartLocation(t);
                musicTracks.add(t);
            }
        }

        if(!audioEffectTracks.isEmpty()&&audioEffectHeight==0){
            audioEffectHeight=ScreenInfoUtil.dip2px(getContext(),35);
            musicRowHandler = createMusicRowHandler(musicTracks);
            iniRowHandlerSequence();
        }
        // Recomputes which effect tracks get a bottom offset after the list was rebuilt.
        updateAudioEffectOffset();

        shotAllTrackPart();
        // The listener is replaced on every rebuild, so it always sees the current musicTracks
        // list.
        WaveformCache cache = WaveformCache.getInstance();
        // Refreshes the waveforms of the music tracks whose source path matches the analysed one.
        // Every music track is cast to MusicTrackPart, with its part cast to AudioPart.
        cache.setListener(path -> {
            for (int i = 0; i < musicTracks.size(); i++) {
                if (((AudioPart) musicTracks.get(i).getPart()).getAudioSource().getPath().equals(path)) {
                    ((MusicTrackPart) musicTracks.get(i)).updateAudioDBs();
                }
            }
            handler.sendEmptyMessage(0);
        });

        // Queues waveform analysis for every music source; results come back through the listener
        // above.
        for (int i = 0; i < musicTracks.size(); i++) {
            cache.analyze(((AudioPart) musicTracks.get(i).getPart()).getAudioSource());
        }


    }

    /**
     * Filters and effect parts share one row, with all filters first and then the effect parts.
     */
    protected void createEffectTracks() {
        effectTracks.clear();
        List<TimedPart> list=new ArrayList<TimedPart>(videoProject.getFilterParts());
        list.addAll(videoProject.getEffectParts());
        for(TimedPart part:list){
            BaseTrack t =createEffectTrackPartHolder(part);
            if (t ==null) {
                continue;
            }
            iniTrackPartLocation(t);
            effectTracks.add(t);
        }
        shotAllTrackPart();
    }



    /**
     * Asks each row to arrange its tracks into lines, then recomputes maxYScroll, since row
     * heights can change with the arrangement.
     */
    protected void shotAllTrackPart(){

        if(musicRowHandler !=null){
            musicRowHandler.shotAllTrackPart();
        }
        if(effectRowHandler!=null){
            effectRowHandler.shotAllTrackPart();
        }
        if(stickerRowHandler !=null){
            stickerRowHandler.shotAllTrackPart();
        }
        if(textRowHandler !=null){
            textRowHandler.shotAllTrackPart();
        }
        changeBorderYScroll();
    }

    /**
     * The top margin places the row under the video band plus the audio-effect band, so this row
     * is rebuilt when audioEffectHeight changes.
     */
    protected TrackRowLayout createMusicRowHandler(List<BaseTrack> list) {
        TrackRowLayout musicRowHandler = new TrackRowLayout(list);
        musicRowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 35));
        musicRowHandler.setTopMagin(videoBgMaskHeight+audioEffectHeight);
        return musicRowHandler;
    }

    /**
     * The effect row uses FilterRowLayout, unlike the other rows.
     */
    protected TrackRowLayout createEffectRowHandler(List<BaseTrack> list){
        TrackRowLayout effectRowHandler=new FilterRowLayout(list);
        effectRowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(),35));
        return effectRowHandler;
    }

    protected TrackRowLayout createStickerRowHandler(List<BaseTrack> list) {
        TrackRowLayout stickerRowHandler = new TrackRowLayout(list);
        stickerRowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 35));
        return stickerRowHandler;
    }

    protected TrackRowLayout createTextRowHandler(List<BaseTrack> list) {
        TrackRowLayout textRowHandler = new TrackRowLayout(list);
        textRowHandler.setLineHeight(ScreenInfoUtil.dip2px(getContext(), 35));
        return textRowHandler;
    }

    /**
     * Sticker holders start collapsed (small).
     */
    protected BaseTrack createStickerTrackPartHolder(VideoSticker sticker){
        StickerTrackPart stickerTrackPart=new StickerTrackPart();
        stickerTrackPart.setPxTimeScale(pxTimeScale);
        stickerTrackPart.setPart(sticker);
        stickerTrackPart.setSmall(true);
        stickerTrackPart.update();
        return stickerTrackPart;
    }

    protected BaseTrack createTextTrackPartHolder(AnimTextSticker sticker){
        TextTrack textTrack=new TextTrack();
        textTrack.setPxTimeScale(pxTimeScale);
        textTrack.setPart(sticker);
        textTrack.update();
        textTrack.setSmall(true);
        return textTrack;
    }

    /**
     * The waveform buffer is sized from the part length before the scale and the part are set.
     */
    protected BaseTrack createMusicTrackPartHolder(AudioPart part){
        MusicTrackPart musicTrackPart=new MusicTrackPart();
        musicTrackPart.initAudioWavePart((long) part.getLengthInTime());
        musicTrackPart.setPxTimeScale(pxTimeScale);
        musicTrackPart.setPart(part);
        musicTrackPart.update();
        musicTrackPart.setSmall(true);
        return musicTrackPart;
    }

    /**
     * Places the effect holder just under the first clip, so videoTracks must not be empty, or
     * get(0) throws IndexOutOfBoundsException.
     */
    protected AudioEffectTrackView createAudioEffectTrackPartHolder(AudioEffectPart part){
        AudioEffectTrackView audioTrackPart=new AudioEffectTrackView();
        audioTrackPart.setAudioEffectPart(part);
        audioTrackPart.setTopMobile(getVideoTrackTopPadding()+ videoTracks.get(0).getTrackHeight());
        audioTrackPart.update();
        return audioTrackPart;
    }

    protected BaseTrack createEffectTrackPartHolder(TimedPart part){
        EffectTrackPart effectTrackPart=new EffectTrackPart();
        effectTrackPart.setPxTimeScale(pxTimeScale);
        effectTrackPart.setPart(part);
        effectTrackPart.update();
        effectTrackPart.setSmall(true);
        return effectTrackPart;
    }

    /**
     * Overlay parts use an AudioTrackPart holder placed at the top of the video strip and shown
     * expanded.
     */
    protected BaseTrack createOverlayVideoTrackPartHolder(TimedPart part){
        AudioTrackPart audioTrackPart=new AudioTrackPart();
        audioTrackPart.setPxTimeScale(pxTimeScale);
        audioTrackPart.setPart(part);
        float trackTop=getVideoTrackTopPadding();
        audioTrackPart.setTopMobile(trackTop);
        audioTrackPart.setSmall(false);
        audioTrackPart.update();
        return audioTrackPart;
    }

    /**
     * Both edges go through time2pix, so a track lines up with the clips' pixel positions
     * including their paddings; a holder without a part is left where it is.
     */
    protected void iniTrackPartLocation(BaseTrack trackPart){
        if(trackPart.getPart()==null){
            return;
        }
        double left=time2pix(trackPart.getPart().getStartTime());
        double right=time2pix(trackPart.getPart().getEndTime());
        trackPart.setPxTimeScale(pxTimeScale);
        trackPart.setLocation((float)left,(float)right);
    }




    /**
     * A new height changes getVideoTrackTopPadding and the visible row area, so the scroll range
     * and all coordinates are recomputed, and each clip refreshes its thumbnails.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeBorderYScroll();
        updateAllTrackCoords();
        for (BaseTrack trackPart:videoTracks){
            if(trackPart instanceof VideoTrack){
                ((VideoTrack) trackPart).updateVideoIcons();
            }
        }
    }

    /**
     * Compares the total row height with the height left under the video and effect bands; if the
     * rows are taller, scrolling is allowed until half that area remains filled. Example: rows
     * 900, view 600, band 258, no effects: 342 px visible, so maxYScroll = 900 - 171 = 729.
     * Otherwise both the limit and yScroll reset to 0.
     */
    protected void changeBorderYScroll(){
        float trackHeight=0;

        if(musicRowHandler !=null){
            trackHeight +=musicRowHandler.getHeight();
        }
        if(effectRowHandler!=null){
            trackHeight +=effectRowHandler.getHeight();
        }
        if(stickerRowHandler !=null){
            trackHeight +=stickerRowHandler.getHeight();
        }
        if(textRowHandler !=null){
            trackHeight +=textRowHandler.getHeight();
        }
        float canvasH=getHeight()-videoBgMaskHeight-audioEffectHeight;
        if(trackHeight >canvasH){
            maxYScroll =trackHeight -canvasH/2;
        }else{
            maxYScroll =0;
            yScroll =0;
        }
    }

    /**
     * Hit-tests only audio-effect tracks, topmost (last in the list) first, and returns true when
     * one was hit so onSingleTapUp stops there. Any selected track that is not an effect is
     * cleared first. One hit selects it; with several overlapping hits, nothing selected picks the
     * topmost, a selected one among the hits passes selection to the next hit, and otherwise the
     * topmost is picked. No hit clears the selection and returns false.
     */
    protected boolean isClickWidgets(float x,float y){
        if(selectTrackPart != null && !(selectTrackPart instanceof AudioEffectTrackView)){
            unSelectPart();
            tracksListener.onCancelSelect();
        }
        // Reversed so that index 0 is the effect drawn last, which is the one on top.
        List<BaseTrack> clickList = new ArrayList<>(audioEffectTracks);
        Collections.reverse(clickList);
        List<BaseTrack> colList = new ArrayList<>();
        for (int i = 0; i < clickList.size(); i++) {
            if(clickList.get(i).selectTrackPart(x,y)){
                colList.add(clickList.get(i));
            }
        }

        if (!colList.isEmpty()){
            if (colList.size() == 1) {
                unSelectPart();
                selectTrackPart = colList.get(0);
                selectTrackPart.setSelect(true);

            }else if(colList.size() > 1){
                if(selectTrackPart == null){
                    unSelectPart();
                    selectTrackPart = colList.get(0);
                    selectTrackPart.setSelect(true);
                    if(tracksListener != null){
                        tracksListener.onClickPart(selectTrackPart.getPart());
                    }
                    movePlayToSelectPart(selectTrackPart);
                    return true;
                }

                if(colList.contains(selectTrackPart)){

                    // overlapping tracks: cycle the selection to the next one under the touch
                    for (int i = 0; i < colList.size(); i++) {
                        if(selectTrackPart == colList.get(i)){
                            int selectIndex =  i+ 1 ;
                            if(selectIndex <0){
                                selectIndex = colList.size();
                            }
                            if(selectIndex > colList.size()-1){
                                selectIndex = 0;
                            }
                            unSelectPart();
                            selectTrackPart = colList.get(selectIndex);
                            selectTrackPart.setSelect(true);
                            // Moving the new selection to the end draws it last and makes it first
                            // in the reversed hit list next time.
                            audioEffectTracks.remove(selectTrackPart);
                            audioEffectTracks.add(selectTrackPart);
                            // Remove, reverse, append, reverse again puts the previously selected
                            // track at index 0, the bottom of the stack.
                            for (int j = 0; j < audioEffectTracks.size(); j++) {
                                if(audioEffectTracks.get(j) == colList.get(i)){
                                    BaseTrack zIndexAudio = audioEffectTracks.get(j);
                                    audioEffectTracks.remove(zIndexAudio);
                                    Collections.reverse(audioEffectTracks);
                                    audioEffectTracks.add(zIndexAudio);
                                    Collections.reverse(audioEffectTracks);
                                    break;
                                }
                            }

                            if(tracksListener != null){
                                tracksListener.onClickPart(selectTrackPart.getPart());
                            }
                            movePlayToSelectPart(selectTrackPart);
                            // The list order changed, so the bottom offsets are computed again.
                            updateAudioEffectOffset();
                            return true;
                        }
                    }
                }else{
                    unSelectPart();
                    selectTrackPart = colList.get(0);
                    selectTrackPart.setSelect(true);
                    if(tracksListener != null){
                        tracksListener.onClickPart(selectTrackPart.getPart());
                    }
                    movePlayToSelectPart(selectTrackPart);
                    return true;
                }



            }
            if(tracksListener != null){
                tracksListener.onClickPart(selectTrackPart.getPart());
            }
            // Raises the selected effect to the end of the list, so it is on top for drawing and
            // the next hit test.
            if(selectTrackPart instanceof AudioEffectTrackView){
                audioEffectTracks.remove(selectTrackPart);
                audioEffectTracks.add(selectTrackPart);
            }
            movePlayToSelectPart(selectTrackPart);
            invalidate();

            return true;
        }

        if(selectTrackPart != null){
            unSelectPart();
            tracksListener.onCancelSelect();
        }

        return false;
    }

    /**
     * The canvas is shifted so canvas x equal to xScroll sits at startLocation, and the rows are
     * shifted up by yScroll. Rows are drawn first (selected and moving tracks last), then the
     * vertical shift is undone and the opaque band is painted over them, so scrolled rows never
     * show through the video area. Clips, ruler, add button, widgets and the dragged clip follow
     * in unscrolled y, and the centre line and play time are drawn last in screen x.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        float px =-(float)xScroll+startLocation;
        float py=-(float)yScroll;
        canvas.translate(Math.round(px),py);
        drawPartHolders.clear();
        drawPartHolders.addAll(musicTracks);
        drawPartHolders.addAll(effectTracks);
        drawPartHolders.addAll(stickerTracks);
        drawPartHolders.addAll(textTracks);

        for (BaseTrack trackPart:drawPartHolders){
            if(selectTrackPart ==trackPart){
                continue;
            }
            if(moveTrackPart==trackPart){
                continue;
            }
            trackPart.draw(canvas);
        }

        // A selected track that moves vertically scrolls with the rows and sits under the band;
        // one that does not is drawn later, above the band.
        if(selectTrackPart !=null&&selectTrackPart.isMoveVertical()){
            selectTrackPart.draw(canvas);
        }

        if(moveTrackPart !=null){
            moveTrackPart.draw(canvas);
        }
        int offsetX = addPartButton == null ? 0 : addPartButton.getWidth();
        canvas.translate(0 ,-py);
        // In screen terms the band runs from just left of the strip's start (bgMaskLeftWidth px)
        // to the screen width plus the add button width, since canvas x of xScroll + startLocation
        // maps to screen x 2 * startLocation.
        canvas.drawRect(-bgMaskLeftWidth, bgTopPadding, (float)( xScroll + startLocation+ offsetX), bgTopPadding + videoBgMaskHeight, bgPaint);


        // Drawing iterates a reused snapshot of the clips; the dragged clip is skipped here
        // because it is drawn last.
        drawVideoPartHolders.clear();
        drawVideoPartHolders.addAll(videoTracks);
        for (VideoTrack trackPart:drawVideoPartHolders){
            if(moveVideoTrackPart==trackPart){
                continue;
            }
            trackPart.draw(canvas);
        }


        trackTimeMeasure.draw(canvas);
        if (drawVideoPartHolders.size()>0) {
            VideoTrack last = drawVideoPartHolders.get(drawVideoPartHolders.size() - 1);
            if(addPartButton != null){
                // Keeps the add button attached to the right edge and top of the last clip.
                addPartButton.update(last.getRightValue(), last.getTrackHeight(),last.getTopValue());
                addPartButton.draw(canvas);
            }

        }

        onDrawWidgets(canvas,drawVideoPartHolders);

        if(selectTrackPart !=null&&!selectTrackPart.isMoveVertical()){
            selectTrackPart.draw(canvas);
        }


        if(moveVideoTrackPart!=null){
            partSwapCursor.draw(canvas);
            moveVideoTrackPart.draw(canvas);
        }

        // Only x is shifted back here; y was restored before the band was drawn, so the centre
        // line and play time use screen coordinates.
        canvas.translate(-Math.round(px),0);
        drawCentreLine(canvas);
        trackTimeMeasure.drawPlayTime(canvas,nowTime);
    }


    /**
     * Reused by each onDraw: cleared and refilled before use, so nothing else should keep
     * references to their contents.
     */
    List<BaseTrack> drawPartHolders=new ArrayList<>();
    List<VideoTrack> drawVideoPartHolders=new ArrayList<>();

    /**
     * Subclass hook drawn above the clips: overlays first, then audio effects; the selected effect
     * is skipped here because onDraw draws the selected track afterwards, on top.
     */
    protected void onDrawWidgets(Canvas canvas,List<VideoTrack> videoTrackParts) {
        if(overlayVideoTracks != null){
            for (BaseTrack baseTrack:overlayVideoTracks){
                baseTrack.draw(canvas);
            }
        }
        if(audioEffectTracks!=null){
            for (BaseTrack baseTrack:audioEffectTracks){
                if(baseTrack !=selectTrackPart){
                    baseTrack.draw(canvas);
                }
            }
        }
    }

    /**
     * Drawn at the canvas centre from 14dp down to the bottom; it matches the playhead position
     * only when the view width equals the screen width used for startLocation.
     */
    protected void drawCentreLine(Canvas canvas){
        canvas.drawLine(canvas.getWidth()/2f, ScreenInfoUtil.dip2px(getContext(),14),canvas.getWidth()/2f,
                canvas.getHeight(),centreLinePaint);
    }

    /**
     * Moves immediately through panBy's limits and does not repaint; callers invalidate.
     */
    public void scrollTracksBy(double x,double y){
        panBy(x,y);
    }

    /**
     * Eases from 0 to (x, y) over duration ms with easeOut and applies only the change since the
     * previous step, so the total movement is exactly (x, y) unless panBy rejects steps. Example:
     * x = 100, duration 300, at 150 ms the eased value is 100 * (1 - 0.125) = 87.5.
     */
    protected void scrollTracksBy(double x, double y, double duration){
        if(xScrolling){
            return;
        }
        xScrolling = true;
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {
            double lastX=0;
            double lastY=0;
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                double time=Math.min(duration,nowTime-startTime);
                double newX = easeOut(time, 0, x, duration);
                double newY = easeOut(time, 0, y, duration);
                panBy(newX - lastX, newY - lastY);
                lastX = newX;
                lastY = newY;
                if(time<duration){
                    runInMainAndRepaint(this);
                }else{
                    xScrolling = false;
                }
            }
        });
    }

    /**
     * Runs the step and then invalidates, both on the handler's thread; animations chain by
     * posting themselves again.
     */
    public void runInMainAndRepaint(Runnable runnable){
        handler.post(() -> {
            runnable.run();
            invalidate();
        });
    }

    /**
     * A horizontal step is accepted when the result stays in [0, trackWidth], or when it moves
     * right from below 0, or left from beyond trackWidth, so an out-of-range position can only
     * move back. Vertical movement applies only when the range is not zero and is clamped. Effect
     * tracks shrink as the rows scroll, e.g. audioEffectHeight 105 and yScroll 42 give scale 0.6,
     * never below 0. Returns whether the x step was applied.
     */
    protected synchronized boolean panBy(double x, double y){
        boolean isXScroll = false;
        boolean isAtScroll=(xScroll + x) > xScroll;
        if(0 <= (xScroll + x) && (xScroll+x) <= trackWidth){
            isXScroll = true;
        }
        else if( 0 > (xScroll + x) && isAtScroll){
            isXScroll = true;
        }
        else if( (xScroll + x) > trackWidth && !isAtScroll){
            isXScroll = true;
        }

        if(isXScroll){
            xScroll +=x;
            testCutEnable();
            updateTracksVisible(true);
        }
        if(maxYScroll !=0||minYScroll !=0){
            yScroll +=y;
            if(yScroll <minYScroll){
                yScroll =minYScroll;
            }
            if(yScroll >maxYScroll){
                yScroll =maxYScroll;
            }
        }
        if(audioEffectHeight!=0){
            float scale = (float) (1 - (yScroll / audioEffectHeight));
            if(scale <0){
                scale = 0;
            }
            for (int i=0;i<audioEffectTracks.size();i++){
                ((AudioEffectTrackView)audioEffectTracks.get(i)).scaleXY(scale);
            }
        }
        return isXScroll;
    }

    /**
     * The visible canvas x range is [xScroll - startLocation, that + width], passed to every
     * holder and to the ruler. With startRep, each clip (last clip first, plus any dragged clip)
     * turns off rough mode and lists the thumbnails it needs, and all are loaded in one request;
     * without it, clips only switch to rough mode, as during a pinch.
     */
    protected void updateTracksVisible(boolean startRep){
        List<BaseTrack> list = getAllTrackList();
        if(moveVideoTrackPart != null){
            list.add(moveVideoTrackPart);
        }
        float left = (float) (xScroll - startLocation);
        float right = getWidth() + left;
        for (BaseTrack part : list) {
            part.setVisibleRange(left, right);
        }
        trackTimeMeasure.setVisibleRange(left, right);

        if (startRep) {
            List<RepaintHub.VideoIcon> reList = new ArrayList<>();
            List<VideoTrack> outList = new ArrayList<>(videoTracks);
            Collections.reverse(outList);
            if(moveVideoTrackPart != null){
                outList.add(moveVideoTrackPart);
            }
            for (BaseTrack part : outList) {
                if(part instanceof VideoTrack){
                    ((VideoTrack)part).setRoughFind(false);
                    List<RepaintHub.VideoIcon> reList2 = ((VideoTrack)part).updateVideoIcons();
                    if (reList2 != null) {
                        reList.addAll(reList2);
                    }
                }

            }
            RepaintHub.getInstance().loadIcons(reList);
        } else {
            for (VideoTrack part : videoTracks) {
                if (part instanceof VideoTrack) {
                    part.setRoughFind(true);
                }
            }
        }
    }

    /**
     * Pulls the playhead back to the strip's end when it is past it: animated over 600 ms if the
     * gap exceeds scrollMoveLimit, otherwise at once.
     */
    public void alignmentXScroll(){
        if(xScroll >trackWidth){
            double subscript = trackWidth - xScroll;
            if(Math.abs(subscript) > scrollMoveLimit){
                scrollTracksBy(subscript,0,600);
            }else{
                scrollTracksBy(subscript,0);
                invalidate();
            }
        }

    }

    /**
     * Slides a clip from its current position to left = dx and top = strip top over 300 ms. The
     * ValueAnimators only serve as interpolators: setCurrentPlayTime is stepped by hand, and each
     * step passes the negated gap between the animated and current positions to the post methods.
     * At the end all coordinates are laid out again.
     */
    private void autoMoveSwapTrack(final VideoTrack track,final float dx){
            float left=track.getLeftValue();
            float top=track.getTopValue();
            ValueAnimator leftValue = ValueAnimator.ofFloat(left, dx);
            ValueAnimator topValue = ValueAnimator.ofFloat(top, getVideoTrackTopPadding());
            leftValue.setDuration(300);
            topValue.setDuration(300);
            long startTime=System.currentTimeMillis();
            runInMainAndRepaint(new Runnable() {
                @Override
                public void run() {
                    long nowTime=System.currentTimeMillis();
                    long time=Math.min(300,nowTime-startTime);
                    leftValue.setCurrentPlayTime(time);
                    topValue.setCurrentPlayTime(time);
                    float leftf = (float) leftValue.getAnimatedValue();
                    float topf = (float) topValue.getAnimatedValue();
                    float left = leftf-track.getLeftValue();
                    float top = topf-track.getTopValue();
                    track.postLeftMobile(-left);
                    track.postTopMobile(-top);
                    if(time<300){
                        runInMainAndRepaint(this);
                    }else{
                        updateAllTrackCoords();
                        updateTracksVisible(true);
                    }
                }
            });


    }

    /**
     * Slides the clips from index to the end by `track` px over 300 ms, with eased per-step
     * deltas; isRight picks postRightMobile, otherwise postLeftMobile with a visibility update at
     * each step. The clip set is copied now, so later list changes do not alter which clips move.
     * The swap cursor becomes opaque again when it ends.
     */
    private void moveBackMoveTrack(final int index,float track,final boolean isRight){
        final double dTrack=track;
        final double[] dx={0};
        long startTime=System.currentTimeMillis();
        List<VideoTrack> moveTracks = new ArrayList<>();
        for (int i = index; i < videoTracks.size(); i++) {
            moveTracks.add(videoTracks.get(i));
        }
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time=Math.min(300,nowTime-startTime);
                double newx= (easeOut(time, 0, dTrack, 300));
                if(videoTracks == null){
                    return;
                }

                for (VideoTrack moveTrack : moveTracks) {
                    if(isRight){
                        moveTrack.postRightMobile((float) (newx-dx[0]));
                    }else{
                        moveTrack.postLeftMobile((float) (newx-dx[0]));
                        updateTracksVisible(true);
                    }
                }

                dx[0]=newx;
                if(time<300){
                    runInMainAndRepaint(this);
                }else{
                   partSwapCursor.setAlpha(255);
                }
            }
        });
    }

    /**
     * Animates the swap cursor's centre to x over 100 ms; the stored offset makes repeated calls
     * with the same target do nothing.
     */
    private void moveCursor(float x){
        if(partSwapCursor.getOffset()!=x){
            partSwapCursor.setOffset(x);
            ValueAnimator centreX = ValueAnimator.ofFloat(partSwapCursor.getCenterX(),x);
            centreX.setDuration(100);
            long startTime=System.currentTimeMillis();
            runInMainAndRepaint(new Runnable() {
                @Override
                public void run() {
                    long nowTime=System.currentTimeMillis();
                    long time=Math.min(100,nowTime-startTime);
                    centreX.setCurrentPlayTime(time);
                    float x = (float) centreX.getAnimatedValue();
                    partSwapCursor.setCenterX(x);
                    if(time<100){
                        runInMainAndRepaint(this);
                    }
                }
            });
        }

    }

    /**
     * Returns a float, unlike ScreenInfoUtil.dip2px, whose result is stored in an int elsewhere in
     * this class.
     */
    public static float dip2px(Context context, float dpValue) {
        // Example: 50dp at density 3 gives 150f.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }



    /**
     * Callbacks to the host for selection changes, playhead moves requested by the strip, pausing
     * on touch, edited part times and whether a split is allowed at the playhead.
     */
    public interface TracksListener{

        /**
         * Receives the time of a trimmed edge or the new start of a moved track, in ms.
         */
        void changePartTime(long time);

        void onAddVideoClick();
        void onCancelSelect();
        void onClickVideoPart(VideoPart part);
        void onClickPart(TimedPart part);
        void onClickTransition(VideoPart part);

        /**
         * Asks the host to seek to a time in ms derived from a strip position.
         */
        void moveToTime(long time);

        void onPausePlay();

        /**
         * Frame index at the project's rate for the time under the playhead.
         */
        void moveFrameNumber(int frameNumber);


        /**
         * Called by testCutEnable only when the playhead is past a clip's left padding.
         */
        void changeCutEnable(boolean isCutEnable);
    }

    /**
     * Reports the start and end of a drag of a clip or another track.
     */
    public interface MovePartListener{
        void onMoveStart(TimedPart part);

        void onMoveFinish(TimedPart part);
    }

    private MovePartListener movePartListener;


    public void setMovePartListener(MovePartListener movePartListener) {
        this.movePartListener = movePartListener;
    }

    /**
     * The scale detector sees every event, and the gesture detector only events outside a pinch,
     * so a pinch does not pan as well. Raw actions then drive drags: DOWN stores the point,
     * recentres a clip already in move mode under the finger and pauses playback; MOVE drags; UP
     * or CANCEL stops auto-scroll, ends drags, applies trims, cleans up after a pinch and snaps
     * the playhead. It returns true whenever the view is enabled, so the whole gesture keeps
     * arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGesture.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());
            if(moveVideoTrackPart!=null&&moveVideoTrackPart.isMove()){
                double sx = touchX2canvasX(touchPoint.x);
                double sy = touchPoint.y;
                // Distance from the clip's centre to the finger, in canvas x and view y; posting
                // it negated puts the clip's centre under the touch.
                float left_top_dis_x = (float) (sx - moveVideoTrackPart.getLeftValue() - moveVideoTrackPart.getTrackWidth() / 2.0);
                float left_top_dis_y = (float) (sy - moveVideoTrackPart.getTopValue() - moveVideoTrackPart.getTrackHeight() / 2.0f);
                moveVideoTrackPart.postLeftMobile(-left_top_dis_x);
                moveVideoTrackPart.postTopMobile(-left_top_dis_y);
            }
            if(tracksListener != null){
                tracksListener.onPausePlay();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(moveVideoTrackPart!=null){
                moveSwapTrack(event.getX(),event.getY());
            }
            if(moveTrackPart!=null){
                touchMoveTrackPart(event.getX());
            }
            // Updated after the drag handlers, because they measure movement from the previous
            // point.
            touchPoint.set(event.getX(), event.getY());
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoMoveThread != null) {
                // The thread ends its loop at its next check, after its current sleep.
                autoMoveThread.running = false;
                autoMoveThread = null;
            }
            if (moveVideoTrackPart != null) {
                finishMoveVideoTrack(event.getX());
            }
            if(moveTrackPart!=null){
                finishMoveTrackPart();
            }
            if (selectTrackPart != null) {
                onTouchUpSelectTrackPart();
            }
            if(isChangeScale){
                isChangeScale = false;
                for (VideoTrack videoTrack : videoTracks){
                    videoTrack.setEnableChangeSmallTrans(true);
                }
                updateAllTrackCoords();
            }
            updateTracksVisible(true);
            invalidate();
            // The thumb flags are cleared only after onTouchUpSelectTrackPart has read them to
            // choose the edge to snap.
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
            // Runs on every UP or CANCEL, after any drag has finished.
            onTouchMoved();
            updateAudioEffectOffset();
        }

        return true;
    }

    /**
     * Snaps the playhead onto a position that maps to a real time: a point in a clip's padding
     * becomes its start or end. Example: with left padding 10 px, xScroll 7 px into it gives start
     * + 10 ms, and time2pix returns a point just past the padding, so the strip scrolls there.
     */
    private void onTouchMoved(){
        double time = pix2time(xScroll);
        double dxPix = time2pix(time) - xScroll;
        if(Math.abs(dxPix) > scrollMoveLimit){
            scrollTracksBy(dxPix,0,100);
        }else{
            scrollTracksBy(dxPix,0);
            invalidate();
        }
    }

    /**
     * Runs on every release with a selection, not only after a trim. The dragged edge snaps to a
     * neighbour in the same row within the adsorption distance, both edges are turned back into
     * times and written to the part, the row is rearranged and everything is laid out again. Music
     * tracks do not report the edge time to the host.
     */
    private void onTouchUpSelectTrackPart(){
        if(selectTrackPart == null || selectTrackPart.getPart() == null){
            return;
        }
        List<BaseTrack> containers = getContainers(selectTrackPart);
        double adsorptionDistance = time2pix(adsorptionTime);
        // snap the dragged thumb to the edges of neighbouring tracks in the same row
        if(containers != null){
            for (BaseTrack trackPart:containers){
                if(trackPart==selectTrackPart){
                    continue;
                }
                float left_m=trackPart.getLeftValue();
                float right_m=trackPart.getRightValue();
                if(selectLeftThumbFlag){
                    if(Math.abs(selectTrackPart.getLeftValue() - left_m) < adsorptionDistance){
                        float moveX = left_m - selectTrackPart.getLeftValue();
                        selectTrackPart.postLeftThumb(moveX);
                    }else if(Math.abs(selectTrackPart.getLeftValue() - right_m) < adsorptionDistance){
                        float moveX = right_m - selectTrackPart.getLeftValue();
                        selectTrackPart.postLeftThumb(moveX);
                        // The extra pixel keeps the left edge just past the neighbour's right
                        // edge, so the two never share a pixel; the -1 for the right thumb below
                        // does the same.
                        selectTrackPart.postLeftThumb(1);
                    }
                }else if(selectRightThumbFlag){
                    if(Math.abs(selectTrackPart.getRightValue() - left_m) < adsorptionDistance){
                        float moveX = left_m - selectTrackPart.getRightValue();
                        selectTrackPart.postRightThumb(moveX);
                        selectTrackPart.postRightThumb(-1);
                    }else if(Math.abs(selectTrackPart.getRightValue() - right_m) < adsorptionDistance){
                        float moveX = right_m - selectTrackPart.getRightValue();
                        selectTrackPart.postRightThumb(moveX);
                    }
                }
            }
        }
        float leftDraw = selectTrackPart.getLeftValue();
        float rightDraw = selectTrackPart.getRightValue();
        long startUsec = pix2time(leftDraw);
        long endUsec = pix2time(rightDraw);
        // Both edges are written even when only one moved, so a track whose edges sit in padding
        // can shift by the ±10 ms that pix2time gives there.
        selectTrackPart.changeStartTime(startUsec);
        selectTrackPart.changeEndTime(endUsec);
        videoProject.updatePart(selectTrackPart.getPart());
        selectTrackPart.cancelShowOriPart();
        rowHandlerSelectTrackPart(selectTrackPart);
        updateAllTrackCoords();
        if(tracksListener != null && !(selectTrackPart instanceof MusicTrackPart)){
            if(selectRightThumbFlag){
                tracksListener.changePartTime(selectTrackPart.getPart().getEndTime());
            }
            if(selectLeftThumbFlag){
                tracksListener.changePartTime(selectTrackPart.getPart().getStartTime());
            }
            videoProject.updatePart(selectTrackPart.getPart());
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Resets the axis lock and thumb flags, then, if a track is selected, tests its right
         * thumb before its left one in canvas coordinates, so the right thumb wins where the two
         * overlap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            directionChecked = false;
            selectLeftThumbFlag =false;
            selectRightThumbFlag = false;
            if (selectTrackPart != null) {
                float touchX = (float)touchX2canvasX(e.getX());
                float touchY = (float)touchY2canvasY(e.getY());
                MultipleTracksView.this.touchX = touchX;
                MultipleTracksView.this.touchY = touchY;
                if (selectTrackPart != null && selectTrackPart.selectRightThumb(touchX,touchY)) {
                    selectRightThumbFlag = true;
                } else if (selectTrackPart != null && selectTrackPart.selectLeftThumb(touchX,touchY)) {
                    selectLeftThumbFlag = true;
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Effect widgets get the first chance; they are tested with the raw view y because they
         * sit on the unscrolled band. Next, tracks are tested in getTouchAllTrackList order, and
         * the first hit toggles its selection while all others are deselected. A tap on empty
         * space toggles the row under it, collapses the rest, clears the selection and checks the
         * add button. The host is then told what was selected, by kind.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            List<BaseTrack> clickList = getTouchAllTrackList();
            float touchX = (float)touchX2canvasX(e.getX());
            float touchY = (float)touchY2canvasY(e.getY());
            MultipleTracksView.this.touchX = touchX;
            MultipleTracksView.this.touchY = touchY;

            if(isClickWidgets(touchX,e.getY())){
                return true;
            }
            boolean isSelectOver=false;
            for (BaseTrack trackPart:clickList){
                if(isSelectOver){
                    trackPart.setSelect(false);
                    continue;
                }
                // touchY already includes yScroll; tracks that do not move vertically live in
                // unscrolled space, so they are tested with yScroll taken off again, which is the
                // raw view y.
                float touchY0 = trackPart.isMoveVertical()?touchY : (float)(touchY - yScroll) ;
                if(trackPart.selectTrackPart(touchX,touchY0)){
                    if (trackPart.isSelect()) {
                        selectTrackPart=null;
                        trackPart.setSelect(false);
                        tracksListener.onCancelSelect();
                    }else{
                        selectTrackPart=trackPart;
                        trackPart.setSelect(true);
                    }
                    isSelectOver=true;
                }else{
                    trackPart.setSelect(false);
                }
            }


            if(!isSelectOver){
                for (TrackRowLayout trackRowHandler:getRowHandlers()){
                    if(trackRowHandler.contains(touchY)){
                        trackRowHandler.setSmall(!trackRowHandler.isSmall());
                    }else{
                        trackRowHandler.setSmall(true);
                    }
                }

                if (selectTrackPart != null) {
                    tracksListener.onCancelSelect();
                    selectTrackPart = null;
                }

                // The add button sits on the unscrolled video band, so it is tested with the raw
                // view y.
                if (addPartButton != null && addPartButton.isClick(touchX,e.getY())) {
                    if (tracksListener != null) {
                        tracksListener.onAddVideoClick();
                    }

                }
            }
            invalidate();

            if(selectTrackPart !=null){
                if (selectTrackPart instanceof VideoTrack) {
                    tracksListener.onClickVideoPart(((VideoTrack)selectTrackPart).getVideoPart());
                    movePlayToSelectPart(selectTrackPart);
                }else if(selectTrackPart instanceof TransitionTrackPart){
                    tracksListener.onClickTransition(((TransitionTrackPart) selectTrackPart).getVideoPart());
                }
                else {
                    tracksListener.onClickPart(selectTrackPart.getPart());
                    movePlayToSelectPart(selectTrackPart);
                }
                return true;
            }
            return false;
        }



        /**
         * Reset in onDown; they lock the gesture to one axis after its first scroll callback.
         */
        boolean directionChecked = false;
        boolean isXScroll = false;

        /**
         * distanceX is positive when the finger moves left, so scrolling by it makes the strip
         * follow the finger, and a thumb gets -distanceX so the edge tracks the finger. Panning is
         * blocked while a clip or track is being dragged, and after each pan the frame under the
         * playhead is reported.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // the scroll direction is fixed by the first move of the gesture
            if(!directionChecked) {
                isXScroll = Math.abs(distanceX) > (Math.abs(distanceY));
                directionChecked = true;
            }

            if (isXScroll) {
                if (selectTrackPart != null && (selectLeftThumbFlag || selectRightThumbFlag)) {
                    if(selectLeftThumbFlag){
                        selectTrackPart.postLeftThumb(-distanceX);
                    }else {
                        selectTrackPart.postRightThumb(-distanceX);
                    }
                } else if (moveVideoTrackPart == null && moveTrackPart == null) {
                    scrollTracksBy(distanceX, 0);
                    adjustNowPlayFrame(xScroll);
                }
            } else {
                scrollTracksBy(0, distanceY);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean isXScroll = Math.abs(velocityX) > Math.abs(velocityY);
            if (isXScroll) {
                if(!selectLeftThumbFlag && !selectRightThumbFlag){
                    if(moveTrackPart != null &&moveVideoTrackPart != null){
                        double distance = e1.getX()-e2.getX();
                        distance /= 2;
                        double xScroll = MultipleTracksView.this.xScroll+distance > trackWidth ? trackWidth :MultipleTracksView.this.xScroll+distance;
                        adjustNowPlayFrame(xScroll);
                        scrollTracksBy(distance,0,300);
                    }
                }
            } else {
                // A vertical fling scrolls by half the finger's total travel, animated over 300
                // ms.
                double yScroll = e1.getY()-e2.getY();
                scrollTracksBy(0,yScroll/2,300);
            }
            return true;
        }

        /**
         * With two or more clips, a press on a clip starts reordering it; clips are tested at
         * canvas x and raw view y. Other tracks, excluding clips and transitions, are then tested
         * with the same y rules as onSingleTapUp, and the first hit starts a time move.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if(isLongPress){
                touchPoint.x=e.getX();
                touchPoint.y=e.getY();

                if(videoTracks.size()>1){
                    for(VideoTrack videoTrack:videoTracks){
                        if(videoTrack.selectTrackPart((float)touchX2canvasX(e.getX()),e.getY())){
                            startMoveVideoTrack(videoTrack,e.getX());
                            invalidate();
                            break;
                        }
                    }
                }

                List<BaseTrack> trackPartList=getAllTrackList();
                trackPartList.removeAll(videoTracks);
                trackPartList.removeAll(transTracks);
                for(BaseTrack track:trackPartList){
                    float x=(float)touchX2canvasX(e.getX());
                    float y=(float)touchY2canvasY(e.getY());
                    if(!track.isMoveVertical()){
                        y=(float)(y-yScroll);
                    }
                    if(track.selectTrackPart(x,y)){
                        startMoveTrackPart(track);
                        invalidate();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cubic easing in the t (elapsed), b (start), c (change), d (duration) form; at t = d/2 it
     * gives b + c/8.
     */
    public double easeIn (double t,double b,double c,double d) {
        return c * (t/=d) * t * t + b;
    }
    /**
     * Cubic ease in and out: slow at both ends, b + c/2 at t = d/2.
     */
    public double easeInOut (double t,double b , double c, double d){
        if ((t/=d/2) < 1) return c/2 * t * t * t + b;
        return c/2 * ((t-=2)*t*t + 2) + b;
    }
    /**
     * Cubic ease out: fast at first, b + 0.875c at t = d/2 and b + c at t = d.
     */
    public double easeOut (double t,double b , double c, double d){
        return c * ((t=t/d-1) *t*t + 1) + b;
    }

    /**
     * Posts one scroll step of mspeed px to the handler every 15 ms until running is cleared; all
     * state changes happen inside the posted lambdas, on the handler's thread, not on this thread.
     * Steps already posted can still run after running is cleared.
     */
    private class AutoMoveThread extends Thread {
        boolean running = true;
        float mspeed;

        /**
         * Each accepted step also moves the dragged clip back by mspeed, so it stays under the
         * still finger, and recomputes the insert position for the new scroll.
         */
        @Override
        public void run() {
            while (running) {
                handler.post(() -> {
                    if (tryScrollBy(mspeed)) {
                        if (moveVideoTrackPart != null) {
                            moveVideoTrackPart.postLeftMobile(-mspeed);
                        }
                        testInsertPos((float)touchX2canvasX(touchPoint.x));
                        invalidate();
                    }
                });
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same acceptance rule as panBy's horizontal part, without vertical scrolling or the cut
         * test.
         */
        private boolean tryScrollBy(double x){
            boolean isXScroll = false;
            boolean isAtScroll=(xScroll + x) > xScroll;
            if(0 <= (xScroll + x) && (xScroll+x) <= trackWidth){
                isXScroll = true;
            }
            else if( 0 > (xScroll + x) && isAtScroll){
                isXScroll = true;
            }
            else if( (xScroll + x) > trackWidth && !isAtScroll){
                isXScroll = true;
            }
            if (isXScroll) {
                xScroll += x;
                updateTracksVisible(true);
                return true;
            }
            return false;
        }


    }

    /**
     * Moves the dragged clip by the finger's change in canvas x and view y. Within 40dp of either
     * side, a single auto-scroll thread starts toward that side at 50dp per second, i.e. 1dp per
     * 20 ms, or 3 px at density 3. Elsewhere any thread is stopped and the insert position follows
     * the finger.
     */
    private void moveSwapTrack(float tx,float ty) {
        float fromX = (float) touchX2canvasX(touchPoint.x);
        float toX = (float) touchX2canvasX(tx);
        moveVideoTrackPart.movePart(toX - fromX, ty - touchPoint.y);
        int cw = getWidth();
        float offsetX = ScreenInfoUtil.dip2px(getContext(), 40);

        // near the view edges the tracks keep scrolling on their own
        if(tx < offsetX || cw - tx < offsetX) {
            if (autoMoveThread == null) {
                float speed = dip2px(getContext(), 50) / 1000 * 20;
                if(tx < offsetX){
                    autoMoveThread = new AutoMoveThread();
                    autoMoveThread.mspeed = -speed;
                    autoMoveThread.start();
                }else{
                    autoMoveThread = new AutoMoveThread();
                    autoMoveThread.mspeed = speed;
                    autoMoveThread.start();
                }

            }
        }
        else{
            if (autoMoveThread != null) {
                autoMoveThread.running = false;
                autoMoveThread = null;
            }
            testInsertPos(toX);
        }
        invalidate();
    }
    /**
     * Index in videoTracks, which does not hold the dragged clip, where finishMoveVideoTrack
     * inserts it; from 0 to videoTracks.size().
     */
    private int insertPos;

    /**
     * Each remaining clip gets a hit band from its left edge plus half its left padding to its
     * right edge plus the same, widened by 2dp on both sides; the band spans the whole height, so
     * only x decides. The left half of a band inserts before that clip and the right half after
     * it. Past trackWidth the slot is the end; anywhere else unmatched, such as before the first
     * clip, the slot is 0.
     */
    private void testInsertPos(float ex ){
        RectF rectF = new RectF();
        float height = ScreenInfoUtil.dip2px(getContext(), 10);
        float innerWidth = ScreenInfoUtil.dip2px(getContext(), 2);
        if(videoTracks== null || moveVideoTrackPart == null){
            return;
        }
        boolean selectFlag = false;
        for (VideoTrack videoTrack :videoTracks){
            if(videoTrack == moveVideoTrackPart){
                continue;
            }
            float lp = videoTrack.getLeftPadding() / 2;
            rectF.set(videoTrack.getLeftValue() + lp - innerWidth, 0, videoTrack.getRightValue() + lp + innerWidth, getHeight());
            if (rectF.contains(ex, height)) {
                float trackx = rectF.left + rectF.width() / 2;
                insertPos = videoTracks.indexOf(videoTrack);

                if(ex < trackx){
                    moveCursor(rectF.left + innerWidth );
                }else{
                    moveCursor(rectF.right - innerWidth );
                    insertPos = insertPos + 1;
                }
                selectFlag = true;
                break;
            }
        }
        if(!selectFlag){
            if(ex > trackWidth && videoTracks.size() > 0){
                VideoTrack videoTrack = videoTracks.get(videoTracks.size() - 1);
                float lp = videoTrack.getLeftPadding() / 2;
                moveCursor((videoTrack.getRightValue() + lp));
                insertPos = videoTracks.size();
                return;
            }
            moveCursor(0);
            insertPos = 0;
        }

    }


    /**
     * At screen x equal to startLocation this returns xScroll, the playhead.
     */
    private double touchX2canvasX(double x) {
        return xScroll +x- startLocation;
    }

    private double touchY2canvasY(double y) {
        return yScroll+y;
    }

    /**
     * Refused while a selected track's part is not a MediaPart. Lays the clips out flush, scrolls
     * so the gap before the clip is under the finger, centres the clip under the finger, then
     * takes its part out of the project and its holder out of videoTracks. The followers slide
     * over the gap, other tracks are hidden, the device vibrates through
     * VideoTracksConfig.appContext, and time labels, ruler and add button fade out over 300 ms.
     */
    protected void startMoveVideoTrack(VideoTrack videoTrack,float touchX){
        if(selectTrackPart != null && !(selectTrackPart.getPart() instanceof MediaPart)){
            return;
        }
        videoTrack.setMove(true);
        if(movePartListener != null){
            movePartListener.onMoveStart(videoTrack.getPart());
        }
        moveVideoTrackPart=videoTrack;

        float top = getVideoTrackTopPadding();
        float right = 0;
        for (VideoTrack videoTrack1 : videoTracks) {
            videoTrack1.setWaitMobile(true);
            videoTrack1.update();
            videoTrack1.postLocationData(right, top, right, top);
            right += videoTrack1.getTrackWidth();
        }


        int index=videoTracks.indexOf(moveVideoTrackPart);
        float x=0;
        if(index>0){
            VideoTrack lastVideoTrack=videoTracks.get(index-1);
            x=lastVideoTrack.getRightValue()+lastVideoTrack.getLeftPadding()/2;
        }
        // Chosen so that touchX2canvasX(touchX) equals x, the point just after the previous clip,
        // half its padding in.
        xScroll = x - (touchX-startLocation);
        trackWidth = right;
        if(xScroll<0){
            xScroll =0;
        }
        if(xScroll > trackWidth){
            xScroll = trackWidth;
        }

        float draw_movex = (float)(touchX2canvasX(touchX) - moveVideoTrackPart.getTrackWidth() / 2.0)
                - moveVideoTrackPart.getLeftPadding()/2;
        moveVideoTrackPart.update();
        moveVideoTrackPart.postLocationData(draw_movex, top, draw_movex, top);
        updateTracksVisible(true);
        float dx = (float) moveVideoTrackPart.getTrackWidth();
        // The project changes at once; finishMoveVideoTrack adds the part back at the chosen slot.
        videoProject.removeVideoPart(moveVideoTrackPart.getVideoPart());
        videoTracks.remove(index);
        trackWidth -=moveVideoTrackPart.getTrackWidth();
        testInsertPos((float) touchX2canvasX(touchX));

        partSwapCursor.setAlpha(0);
        // The clips now from index onward slide by the removed clip's width to close the gap; the
        // cursor stays hidden until that slide ends.
        moveBackMoveTrack(index, dx,false);
        long startTime=System.currentTimeMillis();
        List<BaseTrack> list = getAllTrackList();
        list.removeAll(videoTracks);
        list.removeAll(transTracks);
        for (BaseTrack part : list) {
            part.setAlpha(0);
        }
        Vibrator vibrator;
        vibrator = (Vibrator) VideoTracksConfig.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time=Math.min(300,nowTime-startTime);
                // Eases from 255 down to 0 over 300 ms.
                int alpha = (int) (255 - easeOut(time, 0, 255, 300));
                if(videoTracks == null || transTracks == null){
                    return;
                }
                for (BaseTrack trackPart:transTracks){
                    trackPart.setAlpha(alpha);
                }
                for (BaseTrack trackPart:videoTracks){
                    if(trackPart instanceof VideoTrack){
                        ((VideoTrack) trackPart).setTimeAlpha(alpha);
                    }
                }

                trackTimeMeasure.setAlpha(alpha);
                if(addPartButton != null){
                    addPartButton.setAlpha(alpha);
                }
                videoTrack.setTimeAlpha(alpha);
                onAlphaWidgets(alpha);
                if(time<300){
                    runInMainAndRepaint(this);
                }
            }
        });
    }



    /**
     * Does nothing when insertPos is out of range, leaving the drag fields as they are. Otherwise
     * the remaining clips are laid out, the playhead is set just after the previous clip,
     * followers slide right by the clip's width, the clip glides into its slot, and part and
     * holder are inserted at insertPos. Labels fade back in, and when that ends, the other tracks
     * fade in and the host gets the new time and the move-finish callback.
     */
    protected void finishMoveVideoTrack(float touchX){
        if(insertPos<0||insertPos>videoTracks.size()){
            return;
        }
        moveVideoTrackPart.setMove(false);
        moveVideoTrackPart.setWaitMobile(false);

        for(VideoTrack videoTrack : videoTracks){
            videoTrack.setWaitMobile(false);
        }
        updateAllTrackCoords();
        float toY=moveVideoTrackPart.getTopValue();
        moveVideoTrackPart.update();
        float pre_right = 0;
        if(insertPos > 0){
            VideoTrack preVideo=videoTracks.get(insertPos-1);
            pre_right = preVideo.getRightValue();
        }

        // The playhead lands 1dp past the left padding that follows the previous clip's right
        // edge, or past the padding alone when the clip goes first.
        xScroll = pre_right + moveVideoTrackPart.getLeftPadding()+ScreenInfoUtil.dip2px(getContext(),1);
        if(xScroll < 0){
            xScroll = 0;
        }
        if(xScroll > trackWidth){
            xScroll = trackWidth;
        }
        float draw_movex = (float)(touchX2canvasX(touchX) - moveVideoTrackPart.getTrackWidth() / 2.0);
        moveVideoTrackPart.postLocationData(draw_movex, toY, draw_movex, toY);
        updateTracksVisible(true);
        float dx = (float) moveVideoTrackPart.getTrackWidth();
        // When the slot is the end, there is no follower to slide and the clip glides to the last
        // clip's right edge.
        if(insertPos < videoTracks.size()){
            BaseTrack toTrack = videoTracks.get(insertPos);
            moveBackMoveTrack(insertPos, dx,true);
            autoMoveSwapTrack(moveVideoTrackPart,toTrack.getLeftValue());
        }else{
            BaseTrack lastTrack = videoTracks.get(insertPos - 1);
            autoMoveSwapTrack(moveVideoTrackPart,lastTrack.getRightValue());
        }
        videoProject.addVideoPart(insertPos, moveVideoTrackPart.getVideoPart());
        videoTracks.add(insertPos, moveVideoTrackPart);
        final VideoTrack lastMoveTrack = moveVideoTrackPart;
        // Cleared before the animations end so onDraw stops drawing it on its own; lastMoveTrack
        // keeps it for the callbacks.
        moveVideoTrackPart = null;
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time=Math.min(300,nowTime-startTime);
                int alpha = (int) (easeOut(time, 0, 255, 300));
                if(videoTracks == null || transTracks == null){
                    return;
                }
                for (BaseTrack trackPart:transTracks){
                    trackPart.setAlpha(alpha);
                }
                for (BaseTrack videoTrack:videoTracks){
                    if(videoTrack instanceof VideoTrack){
                        ((VideoTrack) videoTrack).setTimeAlpha(alpha);
                    }
                }

                trackTimeMeasure.setAlpha(alpha);
                if(addPartButton != null){
                    addPartButton.setAlpha(alpha);
                }
                lastMoveTrack.setTimeAlpha(alpha);
                onAlphaWidgets(alpha);
                if(time < 300){
                    runInMainAndRepaint(this);
                }else{
                    animShowVideoTracks();
                    handler.post(()->{
                        if(tracksListener != null){
                            tracksListener.moveToTime(pix2time(xScroll));
                        }
                        if(movePartListener != null){
                            movePartListener.onMoveFinish(lastMoveTrack.getPart());
                        }
                    });
                }
            }
        });
    }

    /**
     * Subclass hook called with each fade step's alpha while a clip is dragged.
     */
    protected void onAlphaWidgets(int alpha) {
    }

    /**
     * Fades in every track other than clips and transitions over 300 ms; the set is captured when
     * the call is made.
     */
    private void animShowVideoTracks(){
        final long startTime=System.currentTimeMillis();
        List<BaseTrack> list = getAllTrackList();
        list.removeAll(videoTracks);
        list.removeAll(transTracks);
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time= Math.min(300,nowTime-startTime);
                int alpha = (int) (easeOut(time, 0, 255, 300));

                for (BaseTrack part : list) {
                    part.setAlpha(alpha);
                }
                if(time < 300){
                    runInMainAndRepaint(this);
                }
            }
        });

    }


    /**
     * Returns a new list in the order overlays and effects (each reversed, last-added first),
     * transitions, clips, music, effect, sticker, text; callers remove from it freely.
     */
    protected List<BaseTrack> getAllTrackList(){
        ArrayList<BaseTrack> trackPartList=new ArrayList<>(overlayVideoTracks);
        Collections.reverse(trackPartList);
        ArrayList<BaseTrack> reversedEffectTracks=new ArrayList<>(audioEffectTracks);
        Collections.reverse(reversedEffectTracks);
        List<BaseTrack> list=new ArrayList<>();
        list.addAll(trackPartList);
        list.addAll(reversedEffectTracks);
        list.addAll(transTracks);
        list.addAll(videoTracks);
        list.addAll(musicTracks);
        list.addAll(effectTracks);
        list.addAll(stickerTracks);
        list.addAll(textTracks);
        return list;
    }

    /**
     * Hit-test order for taps: overlays, transitions before clips so a transition wins where they
     * overlap, then each row reversed so a later-added track wins. Audio effects are left out
     * because isClickWidgets handles them.
     */
    protected List<BaseTrack> getTouchAllTrackList(){
        List<BaseTrack> list=new ArrayList<>();
        ArrayList<BaseTrack> trackPartList=new ArrayList<>(overlayVideoTracks);
        Collections.reverse(trackPartList);
        list.addAll(trackPartList);
        list.addAll(transTracks);
        list.addAll(videoTracks);
        ArrayList<BaseTrack> trackPartList1 = new ArrayList<>(musicTracks);
        Collections.reverse(trackPartList1);
        list.addAll(trackPartList1);
        ArrayList<BaseTrack> trackPartList2 = new ArrayList<>(effectTracks);
        Collections.reverse(trackPartList2);
        list.addAll(trackPartList2);
        ArrayList<BaseTrack> trackPartList3 = new ArrayList<>(stickerTracks);
        Collections.reverse(trackPartList3);
        list.addAll(trackPartList3);
        ArrayList<BaseTrack> trackPartList4 = new ArrayList<>(textTracks);
        Collections.reverse(trackPartList4);
        list.addAll(trackPartList4);
        return list;
    }

    /**
     * Returns the live list holding the track, which is the set used for snapping; clips and
     * transitions give null, so they never snap.
     */
    protected List<BaseTrack> getContainers(BaseTrack selectPart) {
        List<BaseTrack> containers =null;
        if(stickerTracks.contains(selectPart)){
            containers=stickerTracks;
        }else if(textTracks.contains(selectPart)){
            containers=textTracks;
        }else if(effectTracks.contains(selectPart)){
            containers=effectTracks;
        }else if(musicTracks.contains(selectPart)){
            containers=musicTracks;
        }else if(overlayVideoTracks.contains(selectPart)){
            containers=overlayVideoTracks;
        }else if(audioEffectTracks.contains(selectPart)){
            containers=audioEffectTracks;
        }
        return containers;
    }

    /**
     * Snaps the moved track against each neighbour in its row, testing left to left, right to left
     * (1 px short), left to right (1 px past) and right to right; a later neighbour can snap it
     * again. The edges then become times, with the end raised to at least 500 ms and the start
     * lowered to at most duration - 500, each bound applied on its own. The part, row, listener
     * and layout are updated and the start time is reported.
     */
    protected void finishMoveTrackPart() {
        if (moveTrackPart.getPart() == null) {
            return;
        }

        moveTrackPart.setMove(false);
        double moveX;
        double adsorptionDistance = time2pix(adsorptionTime);
        List<BaseTrack> containers = getContainers(moveTrackPart);
        // snap the moved track to the edges of neighbouring tracks in the same row
        if(containers != null){
            for (BaseTrack trackPart:containers){
                if(trackPart==moveTrackPart){
                    continue;
                }
                float left_m=trackPart.getLeftValue();
                float right_m=trackPart.getRightValue();
                if (Math.abs(moveTrackPart.getLeftValue() - left_m) < adsorptionDistance) {
                    moveX = left_m - moveTrackPart.getLeftValue();
                    moveTrackPart.movePart( (float)moveX,0);
                } else if (Math.abs(moveTrackPart.getRightValue() - left_m) < adsorptionDistance) {
                    moveX = left_m - moveTrackPart.getRightValue();
                    moveTrackPart.movePart( (float) moveX,0);
                    moveTrackPart.movePart( -1,0);
                } else if (Math.abs(moveTrackPart.getLeftValue() - right_m) < adsorptionDistance) {
                    moveX = right_m - moveTrackPart.getLeftValue();
                    moveTrackPart.movePart( (float) moveX,0);
                    moveTrackPart.movePart( 1,0);
                } else if (Math.abs(moveTrackPart.getRightValue() - right_m) < adsorptionDistance) {
                    moveX = right_m - moveTrackPart.getRightValue();
                    moveTrackPart.movePart( (float)moveX,0);
                }
            }
        }


        float leftDraw = moveTrackPart.getLeftValue();
        float rightDraw = moveTrackPart.getRightValue();
        long startUsec=pix2time(leftDraw);
        long endUsec=pix2time(rightDraw);
        // Example: a track dragged to the strip start with its end at 300 ms ends at 500 ms.
        if(endUsec < 500){
            endUsec = 500;
        }
        if (startUsec > videoProject.getDuration() - 500) {
            startUsec = (videoProject.getDuration() - 500);
        }
        moveTrackPart.getPart().setStartTime(startUsec);
        moveTrackPart.getPart().setEndTime(endUsec);
        videoProject.updatePart(moveTrackPart.getPart());
        rowHandlerSelectTrackPart(moveTrackPart);


        if(moveTrackPart != null && movePartListener != null){
            movePartListener.onMoveFinish(moveTrackPart.getPart());
        }
        moveTrackPart = null;
        updateAllTrackCoords();
        invalidate();
        if(tracksListener!=null){
            tracksListener.changePartTime(startUsec);
        }
    }

    /**
     * Moves by the finger's change since the last event; xScroll does not change during a track
     * drag, since onScroll does not pan then, so this equals the raw x change.
     */
    private void touchMoveTrackPart(float toX){
        float sx1 = (float) touchX2canvasX(touchPoint.x);
        float sx2 = (float) touchX2canvasX(toX);
        float dx = sx2 - sx1;
        moveTrackPart.movePart( dx,0);
        invalidate();
    }

    /**
     * Puts the track in move mode, clears any selection and thumb flags, and vibrates; the drag
     * itself is fed by onTouchEvent's MOVE events.
     */
    public void startMoveTrackPart(BaseTrack trackPart){
        if(trackPart==null){
            return;
        }
        trackPart.setMove(true);
        trackPart.setSelect(false);
        if(movePartListener != null){
            movePartListener.onMoveStart(trackPart.getPart());
        }
        moveTrackPart=trackPart;
        if(selectTrackPart!=null){
            selectTrackPart.setSelect(false);
            tracksListener.onCancelSelect();
            selectTrackPart=null;
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
        }
        invalidate();
        Vibrator vibrator;
        vibrator = (Vibrator) VideoTracksConfig.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }


    /**
     * If the playhead is not inside the track at its vertical middle, asks the host to seek to the
     * track's start (1 px past its left padding) when it lies ahead, or to its end when it lies
     * behind.
     */
    protected void movePlayToSelectPart(BaseTrack track){
        if(track == null){
            return;
        }
        double nowX = xScroll;
        double left = track.getLeftValue();
        double right = track.getRightValue();
        if( !track.selectTrackPart((float)nowX,track.getTopValue()+track.getTrackHeight()/2f)){
            if(tracksListener != null){
                if(left>nowX){
                    tracksListener.moveToTime(pix2time(left+track.getLeftPadding()+1));
                }else if(right<nowX){
                    tracksListener.moveToTime(pix2time(right));
                }
            }
        }
    }

    /**
     * Starts a drag without a long press: a selected clip is picked up at the centre line and
     * eased 70dp down over 300 ms, while any other selection starts a time move.
     */
    public void movePart(){
        if(selectTrackPart instanceof VideoTrack){
            VideoTrack videoTrack = (VideoTrack)selectTrackPart;
            videoTrack.setSelect(false);
            startMoveVideoTrack(videoTrack,startLocation);

            long startTime=System.currentTimeMillis();
            float distance = ScreenInfoUtil.dip2px(getContext(), 70);
            runInMainAndRepaint(new Runnable() {
                double lastX = 0;
                double lastY = 0;
                @Override
                public void run() {
                    long nowTime=System.currentTimeMillis();
                    long time=Math.min(300,nowTime-startTime);
                    // A change of 0 makes the x step 0 at every frame.
                    double newX = easeOut(time, 0, 0, 300);
                    double newY = easeOut(time, 0, distance, 300);
                    if(moveVideoTrackPart != null ){
                        moveVideoTrackPart.postBottomMobile((float) (newY - lastY));
                        moveVideoTrackPart.postLeftMobile((float) (newX - lastX));

                    }
                    lastX = newX;
                    lastY = newY;
                    if(time<300){
                        runInMainAndRepaint(this);
                    }
                }
            });

        }else{
            startMoveTrackPart(selectTrackPart);
        }
    }

    // trims, splits or removes filters overlapped by the given track so a row never holds overlapping filters
    protected void moveSingleLineTrack(BaseTrack selectTrackPart){
        // Only a FilterPart fills the list; for any other part the method changes nothing. Among
        // the other filters, any shorter than 100 ms or lying inside the new part are deleted, one
        // that holds the whole new part is split around it, and one that overlaps one end is
        // trimmed 1 ms short of it.
        TimedPart timedPart = selectTrackPart.getPart();
        List<TimedPart> filterPartList = new ArrayList<>();
        if(videoProject == null || timedPart == null){
            return;
        }
        if(timedPart instanceof FilterPart){
            if(videoProject.getFilterParts() != null){
                filterPartList.addAll(videoProject.getFilterParts());
            }
        }

        List<TimedPart> deleteList = new ArrayList<>();
        List<TimedPart> addList = new ArrayList<>();

        long start = timedPart.getStartTime();
        long end = timedPart.getEndTime();
        for (TimedPart timedPart1 :filterPartList){
            if(timedPart1 == timedPart){
                continue;
            }
            long oldStart = timedPart1.getStartTime();
            long oldEnd = timedPart1.getEndTime();
            long oldLength = oldEnd - oldStart;
            if( oldLength < 100){
                deleteList.add(timedPart1);
                continue;
            }
            if(timedPart.contains(oldStart) && timedPart.contains(oldEnd)){
                deleteList.add(timedPart1);
                continue;
            }
            if(timedPart1.contains(start) && timedPart1.contains(end)){
                // Example: an existing filter 0–5000 and a new one 1000–2000 give 0–999 and a copy
                // running from 2000 to 5000.
                TimedPart addPart = timedPart1.clone();
                timedPart1.setEndTime(start - 1);
                addPart.setStartTime(end);
                addList.add(addPart);
                continue;
            }

            if(timedPart1.contains(start)){
                timedPart1.setEndTime(start - 1);
                continue;
            }

            if(timedPart1.contains(end)){
                timedPart1.setStartTime(end + 1);
                continue;
            }
        }
        for (TimedPart addPart : addList){
            if(addPart instanceof AudioPart){
                videoProject.addAudioPart((AudioPart) addPart);
                noTestAddMusicPart((AudioPart) addPart);
            }else if(addPart instanceof FilterPart){
                videoProject.addFilterPart((FilterPart)addPart);
                noTestAddEffectPart(addPart);
            }
        }
        for (TimedPart deletePart : deleteList){
            if(deletePart instanceof AudioPart){
                videoProject.removeAudioPart((AudioPart) deletePart);
                ((AudioPart) deletePart).getAudioSource().release();
            }else if(deletePart instanceof FilterPart){
                videoProject.removeFilterPart((FilterPart)deletePart);
            } else if(deletePart instanceof FramePart || deletePart instanceof AbsTouchAnimPart){
                videoProject.removeFramePart(deletePart);
            }
            // Also drops the deleted part's holder from its row.
            delPart(deletePart);
        }
    }

    /**
     * Tells the row holding the track that it was picked, so it can rearrange; filters and
     * overlays then go through moveSingleLineTrack to resolve overlaps.
     */
    protected void rowHandlerSelectTrackPart(BaseTrack selectTrackPart){
        if(stickerRowHandler !=null&& stickerTracks.contains(selectTrackPart)){
            stickerRowHandler.selectATrackPart(selectTrackPart);
        }
        if(textRowHandler !=null&& textTracks.contains(selectTrackPart)){
            textRowHandler.selectATrackPart(selectTrackPart);
        }
        if(effectRowHandler!=null&& effectTracks.contains(selectTrackPart)) {
            effectRowHandler.selectATrackPart(selectTrackPart);
            moveSingleLineTrack(selectTrackPart);
        }

        if(overlayVideoTracks != null && overlayVideoTracks.contains(selectTrackPart)){
            moveSingleLineTrack(selectTrackPart);
        }
    }

    /**
     * Adds an expanded music holder without selecting it or adding its part to the project, then
     * lays everything out.
     */
    private void noTestAddMusicPart(AudioPart part){
        BaseTrack trackPart = createMusicTrackPartHolder(part);
        if(trackPart == null){
            return;
        }
        musicTracks.add(trackPart);
        trackPart.setSmall(false);
        updateAllTrackCoords();

        invalidate();
    }

    /**
     * Adds a holder only; the part is not added to videoProject here. Effects go to the effect
     * band, and the first one also creates the band and rebuilds the music row. Other audio goes
     * to the music row, which is expanded and selected, and its waveform analysis is queued.
     */
    public void addMusicPart(AudioPart part ){

        if(part instanceof AudioEffectPart){
            AudioEffectTrackView trackPart = createAudioEffectTrackPartHolder((AudioEffectPart) part);
            if(trackPart == null){
                return;
            }
            audioEffectTracks.add(trackPart);
            if(!audioEffectTracks.isEmpty()&&audioEffectHeight==0){
                audioEffectHeight=ScreenInfoUtil.dip2px(getContext(),35);
                musicRowHandler = createMusicRowHandler(musicTracks);
                showRowHandler(musicRowHandler);
                iniRowHandlerSequence();
            }

            updateMultipleTracks();
            invalidate();
            moveToSelectPart();
        }else{
            BaseTrack trackPart = createMusicTrackPartHolder(part);
            if(trackPart == null){
                return;
            }
            musicTracks.add(trackPart);

            showRowHandler(musicRowHandler);
            selectTrackPart=trackPart;
            selectTrackPart.setSelect(true);
            updateMultipleTracks();

            invalidate();
            moveToSelectPart();
            WaveformCache.getInstance().analyze(part.getAudioSource());
        }

    }

    /**
     * Scrolls the rows vertically so the selected row track sits one track height above the middle
     * of the area under the band. Example: view 600, band 258, track 105: its top lands at (600 -
     * 258 - 105) / 2 + 258 - 105 = 271.5, within panBy's limits.
     */
    protected void moveToSelectPart(){
        if(selectTrackPart == null || selectTrackPart instanceof VideoTrack
                || selectTrackPart instanceof TransitionTrackPart){
            return;
        }
        float top = (float)(selectTrackPart.getTopValue() - yScroll);
        double subscriptY = -((getHeight() - videoBgMaskHeight - selectTrackPart.getTrackHeight()) / 2f
                + videoBgMaskHeight - selectTrackPart.getTrackHeight() - top);

        if(Math.abs(subscriptY) > scrollMoveLimit){
            scrollTracksBy(0,subscriptY,300);
        }else{
            scrollTracksBy(0,subscriptY);
            invalidate();
        }
    }

    /**
     * A FilterPart must already be in the project's filter list, because updateEffectPart drops
     * holders of filters missing from it. The new holder is added, the row expanded, holders
     * synced with the project, overlaps trimmed, and the holder selected and laid out.
     */
    public void addEffectPart(TimedPart part){
        BaseTrack trackPart = createEffectTrackPartHolder(part);
        if(trackPart == null){
            return;
        }
        effectTracks.add(trackPart);

        showRowHandler(effectRowHandler);
        updateEffectPart();

        moveSingleLineTrack(trackPart);

        selectTrackPart=trackPart;
        videoProject.updatePart(part);
        selectTrackPart.setSelect(true);

        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
    }
    /**
     * Adds an overlay holder placed from its part's times and returns it, or null when no holder
     * is made; the part is not added to the project here.
     */
    public BaseTrack addOverlayVideo(TimedPart part){
        BaseTrack trackPart = createOverlayVideoTrackPartHolder(part);
        if(trackPart == null){
            return null;
        }
        overlayVideoTracks.add(trackPart);
        unSelectPart();
        selectTrackPart=trackPart;
        iniTrackPartLocation(trackPart);
        trackPart.setSelect(false);
        trackPart.update();

        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
        return trackPart;
    }

    /**
     * Same band setup as addMusicPart's effect branch, with selection only when isSelect is set.
     */
    public void addAudioEffectPart(AudioEffectPart part,boolean isSelect){
        AudioEffectTrackView trackPart = createAudioEffectTrackPartHolder(part);
        if(trackPart == null){
            return;
        }
        audioEffectTracks.add(trackPart);
        if(!audioEffectTracks.isEmpty()&&audioEffectHeight==0){
            audioEffectHeight=ScreenInfoUtil.dip2px(getContext(),35);
            musicRowHandler = createMusicRowHandler(musicTracks);
            showRowHandler(musicRowHandler);
            iniRowHandlerSequence();
        }
        if(isSelect){
            selectTrackPart=trackPart;
            selectTrackPart.setSelect(true);
        }

        updateMultipleTracks();
        invalidate();
        moveToSelectPart();
    }

    /**
     * Adds holders for project filters that have none, then removes holders whose FilterPart is no
     * longer in the project; holders of non-filter effect parts are kept.
     */
    private void updateEffectPart(){
        if(videoProject != null){
            for(TimedPart part:videoProject.getFilterParts()){
                boolean isHave=false;
                for (BaseTrack trackPart :effectTracks){
                    if(trackPart.getPart() == part){
                        isHave=true;
                    }
                }
                if(!isHave){
                    noTestAddEffectPart(part);
                }
            }
        }

        if(videoProject != null){
            Iterator<BaseTrack> iterator = effectTracks.iterator();
            while (iterator.hasNext()){
                BaseTrack part = iterator.next();
                if(part.getPart() instanceof FilterPart){
                    if(!videoProject.getFilterParts().contains(part.getPart())){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Adds an expanded effect holder without selection or overlap checks, then lays everything
     * out.
     */
    protected void noTestAddEffectPart(TimedPart part){
        BaseTrack trackPart = createEffectTrackPartHolder(part);
        if(trackPart == null){
            return;
        }
        trackPart.setSmall(false);
        effectTracks.add(trackPart);
        updateAllTrackCoords();
        invalidate();
    }


    /**
     * Lays the clips out flush at the current scale, sets trackWidth and clamps xScroll to it,
     * then re-places every row and effect track from its part's times, effect tracks also being
     * updated. Callers that change a scale, a clip or a part's times go through here.
     */
    protected void updateAllTrackCoords() {
        float top=getVideoTrackTopPadding();

        float draw_movex=0;
        for(VideoTrack videoTrack:videoTracks){
            videoTrack.setPxTimeScale(pxTimeScale);
            videoTrack.update();
            videoTrack.postLocationData(draw_movex,top,draw_movex,top);
            draw_movex = (float)(draw_movex + videoTrack.getTrackWidth());
        }

        partSwapCursor.setTopY(top);
        trackWidth = draw_movex;
        if(xScroll > trackWidth){
            xScroll = trackWidth;
        }

        List<BaseTrack> colist = new ArrayList<>();
        colist.addAll(musicTracks);
        colist.addAll(effectTracks);
        colist.addAll(stickerTracks);
        colist.addAll(textTracks);
        for(BaseTrack baseTrack : colist){
            iniTrackPartLocation(baseTrack);
        }
        List<BaseTrack> list=audioEffectTracks;
        for(BaseTrack baseTrack : list){
            iniTrackPartLocation(baseTrack);
            baseTrack.update();
        }

        shotAllTrackPart();
    }

    /**
     * Ignored while the view is not visible. Scrolls the playhead to the time, animated over 100
     * ms when the gap exceeds scrollMoveLimit; an animated request made while another animated
     * scroll runs is dropped.
     */
    public void setProgress(long time){
        if (getVisibility() == View.VISIBLE) {
            nowTime=time;
            double x=time2pix(time)-xScroll;
            if(Math.abs(x)> scrollMoveLimit){
                scrollTracksBy(x, 0,100);
            }else{
                scrollTracksBy(x,0);
                invalidate();
            }
            updateSelectPartTime();
        }
    }

    /**
     * A selected TouchVideoSticker whose end time is changing is re-placed on every progress
     * update, so its track grows with playback.
     */
    public void updateSelectPartTime(){
        if(selectTrackPart!=null){
            if (selectTrackPart.getPart() instanceof TouchVideoSticker) {
                TouchVideoSticker animTextSticker = (TouchVideoSticker) selectTrackPart.getPart();
                if (animTextSticker.isChangeEndTime()) {
                    iniTrackPartLocation(selectTrackPart);
                    selectTrackPart.update();
                }
            }
        }
    }

    /**
     * Only non-video selections are removed, since delPart skips clip holders.
     */
    public void delTrackSelectPart(){
        if(selectTrackPart !=null){
            delPart(selectTrackPart.getPart());
            unSelectPart();
            updateAllTrackCoords();
            invalidate();
        }
    }

    /**
     * Selects the clip holder whose part is this exact object; if none matches the selection
     * becomes null.
     */
    public void selectVideoPart(VideoPart videoPart){
        BaseTrack baseTrack = null;
        for (VideoTrack videoTrack : videoTracks){
            if(videoTrack.getVideoPart() == videoPart){
                baseTrack = videoTrack;
                break;
            }
        }
        selectTrackPart=baseTrack;
        if(selectTrackPart!=null){
            selectTrackPart.setSelect(true);
        }
        invalidate();
    }

    /**
     * Removes the first non-video holder of this exact part from its list and deletes the part
     * from the project; if no holder matches, the project is left alone but everything is still
     * refreshed.
     */
    public void delPart(TimedPart part){
        List<BaseTrack> list = getAllTrackList();
        list.removeAll(videoTracks);
        for (BaseTrack trackPart:list){
            if(trackPart.getPart()==part){
                if (stickerTracks.contains(trackPart)) {
                    stickerTracks.remove(trackPart);
                }else if (textTracks.contains(trackPart)) {
                    textTracks.remove(trackPart);
                }else if (effectTracks.contains(trackPart)) {
                    effectTracks.remove(trackPart);
                }else if (musicTracks.contains(trackPart)) {
                    musicTracks.remove(trackPart);
                }else  if(audioEffectTracks.contains(trackPart)){
                    audioEffectTracks.remove(trackPart);
                }else if(overlayVideoTracks.contains(trackPart)){
                    overlayVideoTracks.remove(trackPart);
                }
                videoProject.delPart(part);
                break;
            }

        }
        updateMultipleTracks();
    }

    /**
     * Deletes the part from the project at once, then over 300 ms fades the clip out while the
     * clips on both sides close in on the playhead. The first following clip moves so its left
     * padding ends at xScroll, and the last earlier clip moves so its right edge meets the same
     * point. Afterwards the holder is dropped, xScroll is adjusted, the strip is laid out and
     * aligned, and the host is told the new time. The project index is used on videoTracks, so the
     * two must be in the same order.
     */
    public void delVideoPart(VideoPart videoPart){
        int index = videoProject.indexOfVideoPart(videoPart);
        // Read before the removal; a removed last clip hides the add button during the animation.
        boolean isLast = index == videoProject.getVideoPartSize() - 1;
        if (index < 0) {
            return;
        }
        videoProject.removeVideoPart(videoPart);

        VideoTrack videoTrack=videoTracks.get(index);
        if (selectTrackPart == videoTrack) {
            unSelectPart();
        }
        float dx = (float) videoTrack.getTrackWidth();
        trackWidth -= dx;
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        if(addPartButton != null && isLast){
            addPartButton.setAlpha(0);
        }
        List<VideoTrack> backTracks = new ArrayList<>();
        for (int i = index + 1; i < videoTracks.size(); i++) {
            backTracks.add(videoTracks.get(i));
        }

        List<VideoTrack> forwardTracks = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            forwardTracks.add(videoTracks.get(i));
        }

        double toForwardDx = 0;
        double diff = 0;
        if(backTracks.size() > 0){

            // Negative padding, so the first following clip's valid area starts exactly at the
            // playhead.
            toForwardDx = -backTracks.get(0).getLeftPadding();
            diff = xScroll + toForwardDx - backTracks.get(0).getLeftValue();
        }
        double toBackDx = forwardTracks.size() > 0
                ? xScroll + toForwardDx - forwardTracks.get(forwardTracks.size() - 1).getRightValue() : 0;
        double backMoveDx = -diff;


        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {
            double lastdx0=0;double lastdx1=0;
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time=Math.min(300,nowTime-startTime);
                double newScale = (easeOut(time, 0, 255, 300));
                double newdx0 = (easeOut(time, 0, backMoveDx, 300));
                double newdx1 = (easeOut(time, 0, toBackDx, 300));
                videoTrack.setAlpha((int)Math.round(255-newScale));
                float postdx0 = (float) (newdx0 - lastdx0);
                float postdx1 = (float) (newdx1 - lastdx1);
                for (VideoTrack partTrack :  backTracks){
                    partTrack.postLeftMobile(postdx0);
                }

                for (VideoTrack forwardTrack : forwardTracks){
                    forwardTrack.postRightMobile(postdx1);
                }
                updateTracksVisible(true);
                lastdx0 = newdx0;
                lastdx1 = newdx1;
                if(time<300){
                    runInMainAndRepaint(this);
                }else{
                    if(videoTracks == null || transTracks == null){
                        return;
                    }
                    if (videoTracks.size() > 0) {
                        try {
                            videoTracks.remove(videoTrack);
                            if(videoTrack.getTransTrack() != null){
                                transTracks.remove(videoTrack.getTransTrack());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(forwardTracks.size() > 0){
                            // The forward clips moved right by toBackDx, so xScroll shifts by that
                            // amount, less 2 px; with none, it shifts by the removed width less
                            // the followers' travel.
                            xScroll -= toBackDx - 2;
                        }else{
                            double moveDx = videoTrack.getTrackWidth() - backMoveDx;
                            xScroll -= moveDx;
                        }
                    }
                    updateMultipleTracks();

                    double showXScroll=xScroll;
                    handler.post(()->{
                        alignmentXScroll();
                        if(tracksListener != null){
                            tracksListener.moveToTime(pix2time(showXScroll));
                        }
                    });

                    if(addPartButton != null && isLast){
                        addPartButton.setAlpha(255);
                    }
                    testCutEnable();
                }
            }
        });
    }

    /**
     * Selects the sticker or text holder of this exact part, collapses every row and expands the
     * one holding it; with no match the selection stays empty.
     */
    public void selectVideoSticker(TimedPart part){
        unSelectPart();
        List<BaseTrack> list=new ArrayList<>(stickerTracks);
        list.addAll(textTracks);

        for (BaseTrack trackPart:list){
            if(trackPart.getPart() == part){
                selectTrackPart=trackPart;
                selectTrackPart.setSelect(true);

                List<TrackRowLayout> rowHandlers=getRowHandlers();
                for (TrackRowLayout trackRowHandler : rowHandlers){
                    trackRowHandler.setSmall(true);
                }

                if(stickerTracks.contains(trackPart)){
                    if(stickerRowHandler!=null){
                        stickerRowHandler.setSmall(false);
                    }
                }else if(textTracks.contains(trackPart)){

                    if(textRowHandler!=null){
                        textRowHandler.setSmall(false);
                    }
                }
                break;
            }
        }
        invalidate();
    }


    /**
     * Appends a holder after the last clip without touching the project; it does nothing while
     * there are no clips.
     */
    public void addVideoPartTrack(VideoPart videoPart) {
        if(videoTracks.size() == 0){
            return;
        }
        VideoTrack videoTrack = createVideoTrackPartHolder(videoPart);
        if(videoTrack == null){
            return;
        }
        float width = (float) videoTrack.getTrackWidth();
        float top = getVideoTrackTopPadding();
        VideoTrack lastVideo = videoTracks.get(videoTracks.size() - 1);

        videoTrack.postLocationData(lastVideo.getRightValue(), top, lastVideo.getRightValue(), top);
        videoTracks.add(videoTrack);
        if(videoTrack.getTransTrack() != null){
            transTracks.add(videoTrack.getTransTrack());
        }

        trackWidth += width;
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
        updateMultipleTracks();
    }

    /**
     * Inserts the part into the project and a faded-in holder at index, starting at the previous
     * clip's right edge; the later clips slide right by its width over 300 ms. The transition is
     * inserted at the same index, so transTracks is assumed to line up with videoTracks.
     */
    public void addVideoPart(final int index,VideoPart videoPart){
        videoProject.addVideoPart(index, videoPart);
        final VideoTrack videoTrack = createVideoTrackPartHolder(videoPart);
        if(videoTrack == null){
            return;
        }
        final float width = (float) videoTrack.getTrackWidth();
        final float top = getVideoTrackTopPadding();

        videoTrack.setAlpha(0);
        if(index > 0 && videoTracks.size() > index - 1){
            final VideoTrack lastVideo =  videoTracks.get(index - 1);

            videoTrack.postLocationData(lastVideo.getRightValue(), top, lastVideo.getRightValue(), top);
        }else{
            videoTrack.postLocationData(0, top, 0, top);
        }

        videoTracks.add(index, videoTrack);
        if(videoTrack.getTransTrack() != null){
            transTracks.add(index, videoTrack.getTransTrack());
        }
        trackWidth += width;

        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        long startTime=System.currentTimeMillis();

        runInMainAndRepaint(new Runnable() {
            double lastdx=0;
            @Override
            public void run() {
                long nowTime=System.currentTimeMillis();
                long time=Math.min(300,nowTime-startTime);
                double newScale = (easeOut(time, 0, 255, 300));
                double newdx = (easeOut(time, 0, width, 300));
                videoTrack.setAlpha((int)Math.round(newScale));
                float postdx = (float) (newdx - lastdx);
                for (int i = index + 1; i < videoTracks.size(); i++) {
                    VideoTrack moveTrack=videoTracks.get(i);
                    moveTrack.postRightMobile(postdx);
                }
                lastdx = newdx;
                if(time<300){
                    runInMainAndRepaint(this);
                }else {
                    videoTrack.setAlpha(255);
                    updateTracksVisible(true);
                    updateMultipleTracks();
                }
            }
        });
    }

    /**
     * Adds a text or sticker holder (the part is not added to the project here), expands its row,
     * selects it, refreshes the layout and scrolls it into view.
     */
    public void addVideoSticker(VideoSticker stickerPart){
        if(videoProject == null){
            return;
        }
        BaseTrack trackPart;
        if(stickerPart instanceof AnimTextSticker){
            trackPart = createTextTrackPartHolder((AnimTextSticker) stickerPart);
            if(trackPart == null){
                return;
            }
            textTracks.add(trackPart);
            showRowHandler(textRowHandler);
        }else{
            trackPart = createStickerTrackPartHolder(stickerPart);
            if(trackPart == null){
                return;
            }
            stickerTracks.add(trackPart);
            showRowHandler(stickerRowHandler);
        }
        selectTrackPart=trackPart;
        videoProject.updatePart(stickerPart);
        selectTrackPart.setSelect(true);
        updateMultipleTracks();
        moveToSelectPart();
    }

    public void unSelectPart(){
        if(selectTrackPart !=null){
            selectTrackPart.setSelect(false);
            selectTrackPart =null;
            invalidate();
        }
    }

    /**
     * Full refresh: lays everything out, updates the ruler and effect offsets, then posts a
     * repaint; nothing happens before iniTracks.
     */
    public void updateMultipleTracks(){
        if(videoProject != null){
            updateAllTrackCoords();
            trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
            updateAudioEffectOffset();
            handler.post(()->{
                invalidate();
            });
        }

    }

    /**
     * For each effect i, every earlier effect j starting within 100 ms of it gets a bottom offset,
     * then i itself is cleared. In the end a track is offset only when a later track starts within
     * 100 ms of it. Example: starts 0, 50 and 1000 give offsets true, false, false.
     */
    void updateAudioEffectOffset(){
        for (int i=0;i<audioEffectTracks.size();i++){
            long start = audioEffectTracks.get(i).getPart().getStartTime();
            for (int j=0;j<audioEffectTracks.size();j++){
                if(i==j){
                    ((AudioEffectTrackView)audioEffectTracks.get(j)).setBottomOffset(false);
                    break;
                }
                if(Math.abs(start - audioEffectTracks.get(j).getPart().getStartTime()) <= 100){
                    ((AudioEffectTrackView)audioEffectTracks.get(j)).setBottomOffset(true);
                }
            }
        }
    }

    /**
     * Releases the repaint and thumbnail helpers.
     */
    public void release(){
        RepaintHub.getInstance().release();
        ThumbnailCache.getInstance().release();
    }

    /**
     * Sets only the scale; nothing is laid out again until a later updateAllTrackCoords.
     */
    public void setMaxPxTimeScale(){
        pxTimeScale =maxPxTimeScale;
    }



    public void setClickItem(boolean flag){
    }


    /**
     * Sets the show or hide animation before the visibility change, so it runs in both directions.
     */
    @Override
    public void setVisibility(int visibility){
        if(visibility == View.VISIBLE){
            Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
            clearAnimation();
            setAnimation(showAnimation);
        }else {
            Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
            clearAnimation();
            setAnimation(hideAnimation);
        }

        super.setVisibility(visibility);
    }




    /**
     * splitFrame is counted from the start of videoPart. videoShowFrame is the cut's frame at the
     * project's rate, from videoPart's start time; e.g. parts of 300 and 200 frames at one rate,
     * with the second split at 50, give 350.
     */
    public boolean splitVideoPart(VideoPart videoPart, int splitFrame){
        // split returns null when the part cannot be cut there, which makes this return false
        // without other changes.
        if (videoPart == null) {
            return false;
        }
        VideoPart splitPart = videoPart.split(splitFrame);

        if (splitPart != null) {
            // The cut time is the part's start plus splitFrame frames at the part's own frame
            // time, converted to a project frame and back so the playhead lands on a frame
            // boundary.
            int videoShowFrame = videoProject.timeToFrame(videoPart.getStartTime() + Math.round(splitFrame * videoPart.getFrameWaitTime()));
            long nowTime = videoProject.frameToTime((long) videoShowFrame);
            int index = videoProject.indexOfVideoPart(videoPart);
            videoProject.addVideoPart(index + 1, splitPart);
            VideoTrack videoTrack = createVideoTrackPartHolder(splitPart);
            if(videoTrack == null){
                return false;
            }
            // The holder goes in only while index is inside videoTracks, and the transition only
            // while index is inside transTracks.
            if(index < videoTracks.size()){
                videoTracks.add(index + 1, videoTrack);
            }

            if(index < transTracks.size() && videoTrack.getTransTrack() != null){
                transTracks.add(index + 1, videoTrack.getTransTrack());
            }
            updateAllTrackCoords();
            setProgress(nowTime);
            invalidate();
            tracksListener.moveFrameNumber(videoShowFrame);
            return true;

        }

        return false;
    }

    /**
     * Turns xScroll into a time, stores it as nowTime and reports the matching frame at the
     * project's rate to the host.
     */
    private void adjustNowPlayFrame(double xScroll){
        if(videoProject == null){
            return;
        }
        nowTime = pix2time(xScroll);
        int frameNumber = videoProject.timeToFrame(nowTime);
        // Frames count at the project's rate, so a sped-up clip can end between two: the frame before
        // the next clip's start would show the clip before, and its time scroll the strip back there.
        for (VideoPart part : videoProject.getVideoParts()) {
            if (part.containsByFrame(nowTime) && videoProject.frameToTime(frameNumber) < part.getStartTime()) {
                frameNumber++;
            }
        }
        if(tracksListener != null){
            tracksListener.moveFrameNumber(frameNumber);
        }

    }
    /**
     * Multiplies the scale by the pinch factor, keeping the old scale if the result passes
     * maxPxTimeScale. When every clip's testMinValidWidth returns true for the new scale, it is
     * replaced by the smallest getMinPxTimeScale among the clips, times scaleFactor when zooming
     * in. The time under the focus point is read before the relayout and xScroll is rebuilt from
     * it afterwards; thumbnails switch to rough mode until the finger lifts.
     */
    public void postTrackScale(float scaleFactor, float focusX){
            float oTScale=pxTimeScale;
            pxTimeScale=oTScale *scaleFactor;
            if(pxTimeScale > maxPxTimeScale){
                pxTimeScale = oTScale;
            }

            float newMaxXs=Float.MAX_VALUE;
            boolean eZoomIn=true;
            for (VideoTrack trackPart:videoTracks){
                if(!trackPart.testMinValidWidth(pxTimeScale)){
                    eZoomIn=false;
                }
                float mn=trackPart.getMinPxTimeScale();
                if(newMaxXs>mn){
                    newMaxXs=mn;
                }
                trackPart.setEnableChangeSmallTrans(false);
            }
            if (eZoomIn) {
                if (scaleFactor > 1) {
                    pxTimeScale = newMaxXs * scaleFactor;
                } else {
                    pxTimeScale = newMaxXs;
                }
            }

            // keep the time under the focus point at the same screen position
            float volumeDelta=focusX-startLocation;
            long ti = pix2time(xScroll+volumeDelta);


            updateAllTrackCoords();
            xScroll = time2pix(ti) - volumeDelta;


            testCutEnable();
            updateTracksVisible(false);
            if(videoProject != null){
                trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
            }

            invalidate();
    }

    /**
     * Finds the clip under the playhead. A playhead inside its left padding disables cutting
     * without notifying the host. Otherwise cutting is enabled only when both distances to the
     * edges, turned into ms, exceed the part's getMinTime; e.g. at 100 px/s, 30 px from the left
     * edge is 300 ms. The left distance is measured from the clip's outer left edge, including its
     * padding.
     */
    protected void testCutEnable() {
        for(VideoTrack videoTrack : videoTracks){
            float y = videoTrack.getTopValue();
            if( videoTrack.selectTrackPart((float) xScroll, y + videoTrack.getTrackHeight()/2)){
                double right = videoTrack.getRightValue();
                double rightSubscript = right - xScroll;
                double rightSubscriptTime = rightSubscript / videoTrack.getPxTimeScale() * 1000;
                double left = videoTrack.getLeftValue();
                double leftSubscript =  xScroll - left;
                if(videoTrack.getLeftValue() < xScroll && Math.abs(leftSubscript) < videoTrack.getLeftPadding()){
                    isCutEnable = false;
                }else{
                    double leftSubscriptTime = leftSubscript / videoTrack.getPxTimeScale() * 1000;
                    double minTime = videoTrack.getVideoPart().getMinTime();
                    if( leftSubscriptTime > minTime  && rightSubscriptTime > minTime){
                        isCutEnable = true;
                    }else{
                        isCutEnable = false;
                    }
                    if(tracksListener != null){
                        tracksListener.changeCutEnable(isCutEnable);
                    }
                }
                break;
            }
        }
    }

    /**
     * A pinch is ignored while a clip is dragged or a thumb is held; its end sets isChangeScale
     * for the next ACTION_UP.
     */
    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(moveVideoTrackPart == null && !selectLeftThumbFlag && !selectRightThumbFlag){
                postTrackScale(detector.getScaleFactor(),detector.getFocusX());
                return true;
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            isChangeScale = true;
        }
    }

    public boolean isCutEnable(){
        return isCutEnable;
    }

    public boolean isSelectTrackPart() {
        return selectTrackPart != null;
    }
}
