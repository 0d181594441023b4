package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.GPUPlayer;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * What the export engines share: the project, the output size, the clocks, and the drawing of a
 * frame's filter, effect, background and overlays (frames, stickers, touch animations and the
 * watermark, scaled from the preview to the output). An engine starts and stops through
 * startRecord and stopRecord, or through start and stop, which they call when not overridden.
 */
public abstract class RecorderBase implements Recorder {
    protected VideoProject project;
    protected int outputWidth;
    protected int outputHeight;
    protected GPUPlayer player;
    /** Ms of the frame being drawn, for the engines that draw through the player. */
    protected double frameTime;
    /** Ms of the frame being drawn, for the engine that draws bitmaps. */
    protected double elapsedTime;
    protected Bitmap frameBitmap;
    protected Bitmap outputBitmap;
    private GPUImageFilter partFilter;
    private GPUFilterType effectType = GPUFilterType.NOFILTER;
    private GPUImageFilter effect;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    @Override
    public void startRecording(RecordListener listener) {
        startRecord(listener);
    }

    @Override
    public void stopRecording() {
        stopRecord();
    }

    public void startRecord(RecordListener listener) {
        start(listener);
    }

    public void stopRecord() {
        stop();
    }

    public void start(RecordListener listener) {
    }

    public void stop() {
    }

    /** The part's filter, for the player. */
    protected void setVideoFilter(GPUImageFilter filter) {
        if (player != null) {
            player.setVideoFilter(filter);
        }
    }

    /** The part's filter, for prepareBitmap. */
    protected void applyFilter(GPUImageFilter filter) {
        partFilter = filter;
    }

    /** Gives the player the effect that shows at the frame time. */
    protected void prepareFrame() {
        if (player != null) {
            player.setEffectFilter(effectAt((long) frameTime));
        }
    }

    /** The bitmap through the part's filter; a replaced source is recycled when asked. */
    protected Bitmap prepareBitmap(Bitmap bitmap, boolean recycleSource) {
        return filter(partFilter, bitmap, recycleSource);
    }

    /** The bitmap through the effect that shows at the elapsed time. */
    protected Bitmap applyEffect(Bitmap bitmap, boolean recycleSource) {
        return filter(effectAt((long) elapsedTime), bitmap, recycleSource);
    }

    private static Bitmap filter(GPUImageFilter filter, Bitmap bitmap, boolean recycleSource) {
        Bitmap out = filter == null ? bitmap : filter.apply(bitmap);
        if (recycleSource && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /** The effect of the last filter part that shows at the time, or null. */
    private GPUImageFilter effectAt(long time) {
        GPUFilterType type = GPUFilterType.NOFILTER;
        for (FilterPart part : project.getFilterParts()) {
            boolean on = part instanceof ToggleFilterPart ? ((ToggleFilterPart) part).isOn(time) : part.contains(time);
            if (on) {
                type = part.getFilterType();
            }
        }
        if (type != effectType || effect == null) {
            effectType = type;
            effect = type == GPUFilterType.NOFILTER ? null : GPUFilterFactory.createFilterForType(PlayerConstants.context, type);
        }
        return effect;
    }

    /** Draws the background to cover the canvas, centred. */
    protected void drawBackground(Canvas canvas, Bitmap background) {
        float scale = Math.max((float) canvas.getWidth() / background.getWidth(), (float) canvas.getHeight() / background.getHeight());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((canvas.getWidth() - background.getWidth() * scale) / 2, (canvas.getHeight() - background.getHeight() * scale) / 2);
        canvas.drawBitmap(background, m, paint);
    }

    /** The overlays at the frame time. */
    protected void drawOnCanvas(Canvas canvas) {
        drawOverlays(canvas, (long) frameTime);
    }

    /** The overlays at the elapsed time. */
    protected void drawOverlay(Canvas canvas) {
        drawOverlays(canvas, (long) elapsedTime);
    }

    private void drawOverlays(Canvas canvas, long time) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        for (TimedPart part : project.getFrameParts()) {
            if (part instanceof FramePart && part.contains(time)) {
                FramePart frame = ((FramePart) part).clone();
                frame.setFrameSize(w, h);
                frame.draw(canvas, time);
            }
        }
        for (VideoSticker sticker : project.getVideoStickers()) {
            if (sticker.contains(time) && sticker.getCanvasWidth() > 0) {
                canvas.save();
                float scale = (float) w / sticker.getCanvasWidth();
                canvas.scale(scale, scale);
                sticker.draw(canvas, time);
                canvas.restore();
            }
        }
        TouchAnimView.drawAnims(canvas, project.getAnimParts(), time);
        Watermark watermark = project.getWatermark();
        if (watermark != null && watermark.getBitmap() != null) {
            float ww = w * watermark.getWidthRatio();
            float right = w - w * watermark.getOffsetX();
            float bottom = h - h * watermark.getOffsetY();
            canvas.drawBitmap(watermark.getBitmap(), null,
                    new RectF(right - ww, bottom - ww / watermark.getAspectRatio(), right, bottom), paint);
        }
    }
}
