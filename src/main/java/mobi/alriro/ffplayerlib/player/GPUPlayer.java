/*
 * Settings arrive through the setters, and crop and video transforms are staged: setCrop and
 * setVideoTransform only store values, and layout reads them after applyCrop, applyTransform or
 * applyChanges copy them over. buildFilters makes a three-step group whose first step ignores the
 * bitmap it is given and pulls the current frame from the input filter each time the group is
 * applied. That step then lays the frame out on a fresh canvas, so every render uses the settings
 * and frame of that moment, not those present at build time. Setters and layout share the object
 * lock, so a render never sees half-written settings.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;

import imagekit.core.util.filter.blur.impl.BlurProcessor;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;

/**
 * Shows one video stream, on the CPU: its YUV frames turned by the source and part rotation,
 * mirrored or flipped, fitted into the output over the background (an image, or the frame itself
 * blurred), moved by the crop and video transforms, then through the part's filter and the
 * effect. The chain it builds goes to its owner through the filter callback.
 */
public class GPUPlayer implements Cloneable {
    /** Told the chain to render with. */
    public interface FilterCallback {
        void onFilterChanged(GPUImageFilter filter);
    }

    private final GPUImageRenderer renderer;
    /** Crop lines never go into a recording. */
    private final boolean recording;
    private FilterCallback callback;
    /**
     * Starts as a zero-size frame; setYuvData fills it and resetTextures swaps in a new empty one.
     */
    private GPUImageYUV420PFilter input = new GPUImageYUV420PFilter(0, 0, 0, 0, 0, 0);
    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    /**
     * Null until first built and after releaseFilters; getFilterGroup builds it on demand.
     */
    private GPUImageFilterGroup filterGroup;
    private int videoWidth;
    private int videoHeight;
    private int outputWidth;
    private int outputHeight;
    private int rotation;
    private boolean mirror;
    private boolean flip;
    private boolean blurBackground;
    private boolean forceRender;
    private Bitmap background;
    private int cropLineMode;
    /**
     * The fraction of the frame's width and height holding picture, measured from the top-left;
     * OESPlayView sets these fields directly. For example, 0.9 on a 1000-wide frame keeps columns
     * 0 to 899.
     */
    float validWidthScale = 1;
    float validHeightScale = 1;
    /** Crop: scale, x and y as fractions of the output, turns about z, x and y; set, then applied. */
    private float[] crop = {1, 0, 0, 0, 0, 0};
    /**
     * Staged values; layout reads only crop, so a change shows after applyCrop.
     */
    private float[] cropSet = crop.clone();
    /** Video: x, y, scale, turn. */
    private float[] video = {0, 0, 1, 0};
    private float[] videoSet = video.clone();

    public GPUPlayer(GPUImageRenderer renderer, boolean recording, FilterCallback callback) {
        this.renderer = renderer;
        this.recording = recording;
        this.callback = callback;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /** Frame size, output size, and the turn (source plus part, degrees clockwise) and flips. */
    public synchronized void configure(int videoWidth, int videoHeight, int outputWidth, int outputHeight,
                                       int sourceRotation, int partRotate, boolean mirror, boolean flip) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        // Keeps the sum in 0 to 359 even when negative, since Java's % keeps the sign: 90 plus
        // -180 gives -90, then -90 + 360 = 270, and 270 % 360 = 270.
        this.rotation = ((sourceRotation + partRotate) % 360 + 360) % 360;
        this.mirror = mirror;
        this.flip = flip;
    }

    public synchronized void setCrop(float scale, float translateX, float translateY, float rotateZ, float rotateX, float rotateY) {
        cropSet = new float[]{scale, translateX, translateY, rotateZ, rotateX, rotateY};
    }

    public void setCropTransform(float scale, float translateX, float translateY, float rotateZ, float rotateX, float rotateY) {
        setCrop(scale, translateX, translateY, rotateZ, rotateX, rotateY);
    }

    public synchronized void setVideoTransform(float translateX, float translateY, float scale, float rotate) {
        videoSet = new float[]{translateX, translateY, scale, rotate};
    }

    public synchronized void applyCrop() {
        crop = cropSet.clone();
    }

    public synchronized void applyTransform() {
        video = videoSet.clone();
    }

    public void updateCropMatrix() {
        applyCrop();
    }

    public void updateVideoMatrix() {
        applyTransform();
    }

    /**
     * Needed after setting transforms, or layout keeps drawing with the old values.
     */
    public void applyChanges() {
        applyCrop();
        applyTransform();
    }

    /** While set, frames render even before any input came: background only. */
    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }

    public void setYuvData(ByteBuffer[] yuvPlanes, int stride, int width, int height) {
        input.setYuvData(yuvPlanes, stride, width, height);
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
    }

    /** 1 draws the rule-of-thirds lines over the preview, 0 hides them. */
    public void setCropLineMode(int mode) {
        cropLineMode = mode;
    }

    public void setVideoFilter(GPUImageFilter filter) {
        videoFilter = filter;
        buildFilters();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        effectFilter = filter;
        buildFilters();
    }

    /** Builds the chain (input, layout, filter, effect) and hands it on. */
    public void buildFilters() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        synchronized (this) {
            // The field input is read at each apply, so a frame swapped in by resetTextures or
            // setYuvData is used without rebuilding the group.
            group.addFilter(new GPUImageFilter() {
                @Override
                public Bitmap apply(Bitmap ignored) {
                    return layout(input.apply(null));
                }
            });
            group.addFilter(videoFilter);
            group.addFilter(effectFilter);
            filterGroup = group;
        }
        // Called after the lock is released; a clone has no callback, so its chains never replace
        // the owner's.
        if (callback != null) {
            callback.onFilterChanged(group);
        }
    }

    public void buildFilterChain() {
        buildFilters();
    }

    public void refresh() {
        buildFilters();
    }

    public GPUImageFilterGroup getFilterGroup() {
        if (filterGroup == null) {
            buildFilters();
        }
        return filterGroup;
    }

    /** Forgets the frame it was given. */
    public void resetTextures() {
        input = new GPUImageYUV420PFilter(0, 0, 0, 0, 0, 0);
    }

    public synchronized void releaseFilters() {
        videoFilter = null;
        effectFilter = null;
        filterGroup = null;
    }

    public void releaseTextures() {
        resetTextures();
        background = null;
    }

    /** The crop scale at which the frame covers the whole output. */
    synchronized float getFillScale() {
        float[] size = shownSize();
        if (size[0] <= 0 || size[1] <= 0 || outputWidth <= 0 || outputHeight <= 0) {
            return 1;
        }
        float fx = outputWidth / size[0];
        float fy = outputHeight / size[1];
        return Math.max(fx, fy) / Math.min(fx, fy);
    }

    private float[] shownSize() {
        // At 90 or 270 degrees the width and height swap places on screen.
        boolean turned = rotation % 180 != 0;
        float w = videoWidth * validWidthScale;
        float h = videoHeight * validHeightScale;
        return turned ? new float[]{h, w} : new float[]{w, h};
    }

    private synchronized Bitmap layout(Bitmap frame) {
        // Without an output size, or with no frame and forceRender off, the frame passes through
        // untouched (possibly null).
        if (outputWidth <= 0 || outputHeight <= 0 || frame == null && !forceRender) {
            return frame;
        }
        Bitmap out = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (blurBackground && frame != null) {
            // Shrinks to an eighth before blurring; Math.max keeps a frame under 8 pixels at least
            // 1 wide. The blurred copy takes the frame's rotation because the frame is still
            // unturned here, while a background image is drawn unturned.
            Bitmap small = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / 8), Math.max(1, frame.getHeight() / 8), true);
            cover(canvas, BlurProcessor.blur(null, small, 3), rotation, paint);
        } else if (background != null && !background.isRecycled()) {
            cover(canvas, background, 0, paint);
        }
        if (frame != null) {
            // The valid region in pixels, at least 1x1; a 1920x1080 frame with a width scale of
            // 0.5 gives sw = 960.
            int sw = Math.max(1, Math.round(frame.getWidth() * validWidthScale));
            int sh = Math.max(1, Math.round(frame.getHeight() * validHeightScale));
            if (sw != frame.getWidth() || sh != frame.getHeight()) {
                // Math.min keeps the cut inside the bitmap when a scale is above 1.
                frame = Bitmap.createBitmap(frame, 0, 0, Math.min(sw, frame.getWidth()), Math.min(sh, frame.getHeight()));
            }
            float[] shown = rotation % 180 != 0 ? new float[]{sh, sw} : new float[]{sw, sh};
            // The min makes the whole turned frame fit inside the output, then the crop and video
            // scales multiply it. A 1920x1080 frame in a 1080x1920 output gives min(0.5625, 1.78)
            // = 0.5625.
            float fit = Math.min(outputWidth / shown[0], outputHeight / shown[1]) * crop[0] * video[2];
            Matrix m = new Matrix();
            // Centring first makes the mirror, flip and turns happen about the frame's middle. The
            // mirror and flip come before the turn, so they act on the frame's own axes.
            m.postTranslate(-sw / 2f, -sh / 2f);
            m.postScale(mirror ? -1 : 1, flip ? -1 : 1);
            m.postRotate(rotation + crop[3] + video[3]);
            m.postScale(fit, fit);
            // Offsets are fractions of the output: a crop x of 0.1 in a 1000-wide output moves the
            // frame 100 pixels right of centre.
            m.postTranslate(outputWidth / 2f + (crop[1] + video[0]) * outputWidth, outputHeight / 2f + (crop[2] + video[1]) * outputHeight);
            canvas.drawBitmap(frame, m, paint);
        }
        // Recording players never draw the lines, so they stay out of saved video.
        if (!recording && cropLineMode == 1) {
            paint.setColor(0x99ffffff);
            // i = 1 and 2 draw the two vertical and two horizontal lines at the thirds.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(outputWidth * i / 3f, 0, outputWidth * i / 3f, outputHeight, paint);
                canvas.drawLine(0, outputHeight * i / 3f, outputWidth, outputHeight * i / 3f, paint);
            }
        }
        return out;
    }

    /** Draws the picture turned and scaled to cover the canvas, centred. */
    private static void cover(Canvas canvas, Bitmap picture, int rotation, Paint paint) {
        boolean turned = rotation % 180 != 0;
        float pw = turned ? picture.getHeight() : picture.getWidth();
        float ph = turned ? picture.getWidth() : picture.getHeight();
        // The larger ratio makes the picture cover the whole canvas, cutting off whichever sides
        // overflow.
        float scale = Math.max(canvas.getWidth() / pw, canvas.getHeight() / ph);
        Matrix m = new Matrix();
        m.postTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        m.postRotate(rotation);
        m.postScale(scale, scale);
        m.postTranslate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawBitmap(picture, m, paint);
    }

    /** The same settings and filters over an input of its own, rendering on its own. */
    @Override
    public synchronized GPUPlayer clone() {
        try {
            // Filters, background and renderer stay shared by reference. The crop and video arrays
            // are shared too, but every setter and apply assigns a new array, so a later change to
            // one player does not reach the other.
            GPUPlayer copy = (GPUPlayer) super.clone();
            copy.callback = null;
            // The owner's group pulls frames from the owner's input, so the copy must build its
            // own.
            copy.filterGroup = null;
            copy.input = new GPUImageYUV420PFilter(0, 0, 0, 0, 0, 0);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
