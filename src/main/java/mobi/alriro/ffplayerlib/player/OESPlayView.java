/*
 * A View acting as a VideoDisplay. The player calls showFrame, which loads the part's decoded
 * frame into the main GPUPlayer and, during a transition, the outgoing frame into a second
 * GPUPlayer cloned from the main one. requestRender runs both chains, blends them through the
 * renderer's transition filter, and hands the result to onDraw through a volatile field. The main
 * player's rebuilt chains become the renderer's filter through its callback. showFrame and
 * requestRender share the view's lock, so a render never mixes halves of two loads.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * The preview: decodes the frame the player asks for from the part's source, renders it with
 * the show handler (crop, background, mirror, rotation, filter and effect) and draws it on the
 * canvas. During a transition the outgoing frame is rendered too and blended in by the
 * renderer's transition filter, as far as its time has run.
 */
public class OESPlayView extends View implements VideoDisplay {
    /** Told when the preview is tapped. */
    public interface PlayVideoTouchListener {
        void onTouch();
    }

    /** The surface that GL drew: render on request, and its renderer. */
    public class GPUImage {
        public void requestRender() {
            OESPlayView.this.requestRender();
        }

        public GPUImageRenderer getRenderer() {
            return renderer;
        }
    }

    public final GPUImage mGPUImage = new GPUImage();
    private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageNoFilter());
    /**
     * Each chain this player rebuilds is set as the renderer's filter; it is not a recording
     * player, so crop lines can show.
     */
    private final GPUPlayer showVideoHandler = new GPUPlayer(renderer, false, renderer::setFilter);
    /**
     * Cloned at the first transition, so it keeps the filters, background and blur the main player
     * had then. load updates only its sizes, turn and transforms.
     */
    private GPUPlayer fromHandler;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private GPUImageFilter effectFilter;
    private boolean useVignette;
    private PlayVideoTouchListener touchListener;
    /**
     * Set when a texture listener arrives before the view has a size; onSizeChanged then creates
     * the texture.
     */
    private boolean textureWanted;
    /**
     * Zero until setVideoLayout; load then falls back to the view size.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * One Y, U and V buffer set, reused for every load, both players included, and reallocated
     * only when the frame size changes.
     */
    private byte[][] planes;
    private boolean blending;
    /**
     * Written by whichever thread renders and read on the UI thread in onDraw.
     */
    private volatile Bitmap frame;

    public OESPlayView(Context context) {
        super(context);
    }

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUPlayer getShowVideoHandler() {
        return showVideoHandler;
    }

    /** The listener hears of the input texture once the view has a size. */
    public void setTextureListener(GPUImageRenderer.CreateTextureListener listener) {
        renderer.setCreateTextureListener(listener);
        textureWanted = true;
        if (getWidth() > 0) {
            createTexture();
        }
    }

    /** After the surface is made again: the new texture goes to the listener. */
    public void setCreateTextureListener(GPUImageRenderer.CreateTextureListener listener) {
        setTextureListener(listener);
    }

    private void createTexture() {
        // Cleared first so a later size change doesn't create a second texture.
        textureWanted = false;
        renderer.createSurfaceTexture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (textureWanted && w > 0) {
            createTexture();
        }
    }

    public void setBgImage(Bitmap bitmap) {
        showVideoHandler.setBackgroundBitmap(bitmap);
        requestRender();
    }

    public void setUseBgBlur(boolean blur) {
        showVideoHandler.setBlurBackground(blur);
        requestRender();
    }

    public void setVideoFilter(GPUImageFilter filter) {
        showVideoHandler.setVideoFilter(filter);
        requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        effectFilter = filter;
        applyEffects();
    }

    /** A vignette darkens the edges over any effect. */
    public void setUseVignetteFilter(boolean use) {
        useVignette = use;
        applyEffects();
    }

    private void applyEffects() {
        // Rebuilt each time, with the effect first and the vignette after it; setEffectFilter then
        // rebuilds the main chain.
        GPUImageFilterGroup effects = new GPUImageFilterGroup();
        effects.addFilter(effectFilter);
        if (useVignette) {
            effects.addFilter(GPUFilterFactory.createFilterForType(getContext(), GPUFilterType.SPOTLIGHT));
        }
        showVideoHandler.setEffectFilter(effects);
        requestRender();
    }

    /** Lays the video out in the background rectangle (bgWidth by bgHeight). */
    public void setVideoLayout(int videoWidth, int videoHeight, int bgWidth, int bgHeight, int oriRotate,
                               int setRotate, boolean mirror, boolean flip) {
        layoutWidth = bgWidth;
        layoutHeight = bgHeight;
        // These sizes and turn hold only until the next showFrame, where load reconfigures from
        // the part using the stored layout size.
        showVideoHandler.configure(videoWidth, videoHeight, bgWidth, bgHeight, oriRotate, setRotate, mirror, flip);
        requestRender();
    }

    public void setValidWidthScale(float scale) {
        showVideoHandler.validWidthScale = scale;
    }

    public void setValidHeightScale(float scale) {
        showVideoHandler.validHeightScale = scale;
    }

    public float getAutoScaleCrop() {
        return showVideoHandler.getFillScale();
    }

    public void refreshView() {
        requestRender();
    }

    /** Renders the frame held with the settings as they are now, and draws it. */
    public synchronized void requestRender() {
        // The chain's first step ignores the null and pulls the frame held by the player.
        Bitmap main = showVideoHandler.getFilterGroup().apply(null);
        GPUImageTransitionFilter transition = renderer.getTransitionFilter();
        // Blends only when the last showFrame had an outgoing part, the renderer has a transition
        // filter and the main render produced a bitmap.
        if (blending && transition != null && fromHandler != null && main != null) {
            main = transition.blend(fromHandler.getFilterGroup().apply(null), main);
        }
        frame = main;
        // postInvalidate lets the player's thread schedule onDraw on the UI thread.
        postInvalidate();
    }

    @Override
    public synchronized void showFrame(VideoPart part, int frameIndex, VideoPart fromPart, int fromFrameIndex) {
        load(showVideoHandler, part, frameIndex);
        // Cleared when the outgoing part is null, so blending stops after the transition even
        // though fromHandler is kept.
        blending = fromPart != null;
        if (blending) {
            if (fromHandler == null) {
                fromHandler = showVideoHandler.clone();
            }
            // The player passes an index past the outgoing part's end frame, so the outgoing video
            // keeps moving under the blend.
            load(fromHandler, fromPart, fromFrameIndex);
        }
        requestRender();
    }

    /** Sets the handler up for the part and gives it the part's frame. */
    private void load(GPUPlayer handler, VideoPart part, int frameIndex) {
        VideoSource source = part.getVideoSource();
        int w = source.getWidth();
        int h = source.getHeight();
        // Uses the layout width, else the view width, else the source width when the view has no
        // size yet.
        int outW = layoutWidth > 0 ? layoutWidth : getWidth() > 0 ? getWidth() : w;
        int outH = layoutHeight > 0 ? layoutHeight : getHeight() > 0 ? getHeight() : h;
        handler.configure(w, h, outW, outH, source.getRotation(), part.getRotate(), part.isMirror(), part.isFlip());
        handler.setCropTransform(part.getScaleCrop(), part.getTranslateXCrop(), part.getTranslateYCrop(),
                part.getRotateZCrop(), part.getRotateXCrop(), part.getRotateYCrop());
        handler.setVideoTransform(part.getTranslateXVideo(), part.getTranslateYVideo(), part.getScaleVideo(), part.getRotateVideo());
        // The transform setters only stage values, so they must be applied before rendering.
        handler.applyChanges();
        // The U and V planes are a quarter of Y each: 1920x1080 gives 2073600 bytes of Y and
        // 518400 each of U and V.
        if (planes == null || planes[0].length != w * h) {
            planes = new byte[][]{new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        }
        // The index is set first so readYuvFrame decodes that frame into the buffers.
        source.setVideoFrameIndex(frameIndex);
        source.readYuvFrame(planes);
        handler.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])},
                source.getLineSize(), w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = frame;
        // Null before the first render and after releaseResources.
        if (shown != null && !shown.isRecycled()) {
            // Stretched to the full view; the fitting was already done inside the rendered bitmap.
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    public void setPlayVideoTouchListener(PlayVideoTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }
        // Returning true below keeps the gesture coming to this view, so the up event arrives and
        // fires the listener once per tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchListener.onTouch();
        }
        return true;
    }

    public void releaseResources() {
        renderer.releaseSurfaceTexture();
        renderer.releaseFromSurfaceTexture();
        showVideoHandler.releaseTextures();
        // Clearing the frame makes onDraw draw nothing from then on.
        frame = null;
        postInvalidate();
    }
}
