package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

/**
 * A picture shown over the video from its start to its end time (both included), placed by the
 * matrix of the location that applies at each time. Hit testing tells which handle a touch took.
 */
public class VideoSticker implements TimedPart {
    /** What a touch hit: a handle of the border, the body, or nothing. */
    public enum TouchType {
        NONE, MOVE, ROTATE, SIZE, ANGLE, CLOSE, EDIT
    }

    /** Radius of a border handle in canvas pixels. */
    protected static final float HANDLE_RADIUS = 24;

    protected Bitmap stickerBmp;
    protected float width;
    protected float height;
    private final int showWidth;
    protected long startTime;
    protected long endTime;
    protected int canvasWidth;
    protected int canvasHeight;
    protected final List<StickerShowState> locations = new ArrayList<>();
    private boolean showBorder;
    private boolean changeLocation;
    protected TouchType touchType = TouchType.NONE;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /** A sticker of the picture, first shown showWidth pixels wide in the middle of the canvas. */
    public VideoSticker(Bitmap bitmap, int showWidth) {
        this.stickerBmp = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.showWidth = showWidth;
    }

    /** A sticker without a picture: the subclass draws it and sets its width and height. */
    protected VideoSticker(int showWidth) {
        this.showWidth = showWidth;
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
        placeFirst();
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
        placeFirst();
    }

    /** Once the canvas size is known, a sticker without a location is centred at its show width. */
    private void placeFirst() {
        if (!locations.isEmpty() || canvasWidth <= 0 || canvasHeight <= 0 || width <= 0) {
            return;
        }
        StickerShowState state = new StickerShowState();
        float scale = showWidth / width;
        state.matrix.postScale(scale, scale);
        state.matrix.postTranslate((canvasWidth - width * scale) / 2f, (canvasHeight - height * scale) / 2f);
        state.startTime = 0;
        locations.add(state);
    }

    public void addStickerLocat(StickerShowState state) {
        int i = 0;
        while (i < locations.size() && locations.get(i).startTime <= state.startTime) {
            i++;
        }
        locations.add(i, state);
    }

    public void delStickerLocation(StickerShowState state) {
        locations.remove(state);
    }

    /** Drops the locations that start at the time or later. */
    public void delLaterLocation(long time) {
        for (int i = locations.size() - 1; i >= 0; i--) {
            if (locations.get(i).startTime >= time) {
                locations.remove(i);
            }
        }
    }

    /** The location that applies at the time: the last one starting at or before it, or null. */
    public StickerShowState getPreviousStickerLocation(long time) {
        StickerShowState found = null;
        for (StickerShowState state : locations) {
            if (state.startTime <= time) {
                found = state;
            }
        }
        return found;
    }

    public StickerShowState getLastStickerLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    /** A copy of the matrix that shows the sticker at the time. */
    public Matrix getShowMatrix(long time) {
        StickerShowState state = getPreviousStickerLocation(time);
        if (state == null) {
            state = locations.isEmpty() ? null : locations.get(0);
        }
        return state == null ? new Matrix() : new Matrix(state.matrix);
    }

    public void draw(Canvas canvas, long time) {
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            canvas.drawBitmap(stickerBmp, getShowMatrix(time), paint);
        }
    }

    /**
     * Whether the canvas point lies on the sticker at the time. With the border shown, its
     * handles count too; the hit is kept as the touch type.
     */
    public boolean contains(float x, float y, long time) {
        Matrix matrix = getShowMatrix(time);
        touchType = TouchType.NONE;
        if (showBorder) {
            for (Handle handle : handles()) {
                float[] point = {handle.x * width, handle.y * height};
                matrix.mapPoints(point);
                if (Math.hypot(point[0] - x, point[1] - y) <= HANDLE_RADIUS) {
                    touchType = handle.type;
                    return true;
                }
            }
        }
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] local = {x, y};
        inverse.mapPoints(local);
        if (local[0] >= 0 && local[0] <= width && local[1] >= 0 && local[1] <= height) {
            touchType = TouchType.MOVE;
            return true;
        }
        return false;
    }

    /** A border handle at a fraction of the box. */
    protected static class Handle {
        final float x;
        final float y;
        final TouchType type;

        public Handle(float x, float y, TouchType type) {
            this.x = x;
            this.y = y;
            this.type = type;
        }
    }

    /** Close at the top left, rotate and scale at the bottom right. */
    protected Handle[] handles() {
        return new Handle[]{new Handle(0, 0, TouchType.CLOSE), new Handle(1, 1, TouchType.ROTATE)};
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public boolean isChangeLocation() {
        return changeLocation;
    }

    public void setChangeLocation(boolean changeLocation) {
        this.changeLocation = changeLocation;
    }

    public void release() {
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            stickerBmp.recycle();
        }
    }

    /** Saves the times, the canvas, the locations and the picture as PNG. */
    public VideoStickerMemento createMemento() {
        VideoStickerMemento mem = new VideoStickerMemento();
        mem.startTime = startTime;
        mem.endTime = endTime;
        mem.showWidth = showWidth;
        mem.canvasWidth = canvasWidth;
        mem.canvasHeight = canvasHeight;
        for (StickerShowState state : locations) {
            float[] values = new float[9];
            state.matrix.getValues(values);
            mem.locationTimes.add(state.startTime);
            mem.locationMatrices.add(values);
        }
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            stickerBmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            mem.picture = png.toByteArray();
        }
        return mem;
    }

    /** Takes back the times, the canvas and the locations; the picture comes with the constructor. */
    public void restoreFromMemento(VideoStickerMemento mem) {
        startTime = mem.startTime;
        endTime = mem.endTime;
        canvasWidth = mem.canvasWidth;
        canvasHeight = mem.canvasHeight;
        for (int i = 0; i < mem.locationTimes.size(); i++) {
            StickerShowState state = new StickerShowState();
            state.matrix.setValues(mem.locationMatrices.get(i));
            state.startTime = mem.locationTimes.get(i);
            locations.add(state);
        }
    }

    @Override
    public VideoSticker clone() {
        VideoSticker sticker = new VideoSticker(stickerBmp, showWidth);
        copyTo(sticker);
        return sticker;
    }

    protected void copyTo(VideoSticker sticker) {
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        sticker.canvasWidth = canvasWidth;
        sticker.canvasHeight = canvasHeight;
        for (StickerShowState state : locations) {
            StickerShowState copy = new StickerShowState();
            copy.matrix = new Matrix(state.matrix);
            copy.startTime = state.startTime;
            sticker.locations.add(copy);
        }
    }
}
