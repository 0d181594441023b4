package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicInteger;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * Renders frames on the CPU: its filter chain, which starts at its own input, makes the frame;
 * while a transition runs, a second chain makes the other clip's frame and the two are blended.
 * Textures are only ids with a SurfaceTexture each, which the decoders may bind to.
 */
public class GPUImageRenderer {
    /** Told when the input texture has been made. */
    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    private static final AtomicInteger TEXTURES = new AtomicInteger(1);

    private GPUImageFilter filter;
    private CreateTextureListener createTextureListener;
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private int transTextureId = -1;
    private SurfaceTexture transSurfaceTexture;
    private GPUImageTransitionFilter transitionFilter;
    private GPUImageFilterGroup transitionGroup;
    /** The preview hands the incoming side to the transition; export hands the outgoing one. */
    private boolean groupIncoming;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    public synchronized void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        this.createTextureListener = listener;
    }

    /** Makes the input texture and tells the listener. */
    public void createSurfaceTexture() {
        releaseSurfaceTexture();
        textureId = TEXTURES.getAndIncrement();
        surfaceTexture = new SurfaceTexture(textureId);
        if (createTextureListener != null) {
            createTextureListener.onCreate(textureId, surfaceTexture);
        }
    }

    public void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
        textureId = -1;
    }

    public int getSurfaceTextureID() {
        return textureId;
    }

    public SurfaceTexture getmSurfaceTexture() {
        return surfaceTexture;
    }

    /** Makes the transition's second texture, or takes the one given. */
    public void createFromSurfaceTexture(SurfaceTexture st) {
        releaseFromSurfaceTexture();
        transTextureId = TEXTURES.getAndIncrement();
        transSurfaceTexture = st != null ? st : new SurfaceTexture(transTextureId);
    }

    public SurfaceTexture getTransSurfaceTexture() {
        return transSurfaceTexture;
    }

    public void setTransTextureId(int id) {
        transTextureId = id;
    }

    public void setTransSurfaceTexture(SurfaceTexture st) {
        transSurfaceTexture = st;
    }

    public void releaseFromSurfaceTexture() {
        if (transSurfaceTexture != null && transSurfaceTexture != surfaceTexture) {
            transSurfaceTexture.release();
        }
        transSurfaceTexture = null;
        transTextureId = -1;
    }

    /** The two textures trade places, so decoding goes on in the former second one. */
    public void swapTransTexture() {
        int id = textureId;
        SurfaceTexture st = surfaceTexture;
        textureId = transTextureId;
        surfaceTexture = transSurfaceTexture;
        transTextureId = id;
        transSurfaceTexture = st;
    }

    /** Export: the group renders the outgoing clip, the renderer's filter the incoming one. */
    public synchronized void setTransition(GPUImageTransitionFilter transition, GPUImageFilterGroup group) {
        transitionFilter = transition;
        transitionGroup = group;
        groupIncoming = false;
    }

    /** Preview: a transition of the type, the group rendering the incoming clip. */
    public synchronized void setTransition(int type, GPUImageFilterGroup group) {
        transitionFilter = new GPUImageTransitionFilter(type, 1000);
        transitionGroup = group;
        groupIncoming = true;
    }

    public synchronized GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    public synchronized void releaseTransition() {
        transitionFilter = null;
        transitionGroup = null;
    }

    /** The frame the filter chain makes now, blended while a transition runs; null without input. */
    public synchronized Bitmap render() {
        Bitmap frame = filter == null ? null : filter.apply(null);
        if (frame != null && transitionFilter != null && transitionGroup != null) {
            Bitmap other = transitionGroup.apply(null);
            if (other != null) {
                frame = groupIncoming ? transitionFilter.blend(frame, other) : transitionFilter.blend(other, frame);
            }
        }
        return frame;
    }

    /** The input lives in the filter chain on the CPU, so there is no image texture to delete. */
    public void deleteImage() {
    }
}
