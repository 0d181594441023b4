package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

/**
 * A sticker that can follow a finger: touch points recorded over time move its centre, on top of
 * the scale and rotation of its location.
 */
public class TouchVideoSticker extends VideoSticker {
    /** Fade length at each end when the alpha animation is on. */
    private static final long FADE_TIME = 300;

    private static class TouchPoint {
        final float x;
        final float y;
        long time;

        TouchPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    private final List<TouchPoint> touchPoints = new ArrayList<>();
    private boolean changeEndTime;
    private boolean showAlphaAnim;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchVideoSticker(Bitmap bitmap, int showWidth) {
        super(bitmap, showWidth);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    /** A sticker without a picture, drawn by the subclass. */
    protected TouchVideoSticker(int showWidth) {
        super(showWidth);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);
    }

    /** Records where the centre is at the time; points stay in time order. */
    public void addTouchPoint(float x, float y, long time) {
        int i = touchPoints.size();
        while (i > 0 && touchPoints.get(i - 1).time > time) {
            i--;
        }
        touchPoints.add(i, new TouchPoint(x, y, time));
    }

    /** The centre recorded for the time: the last point at or before it, or null. */
    public PointF getPointLocation(long time) {
        TouchPoint found = null;
        for (TouchPoint point : touchPoints) {
            if (point.time <= time) {
                found = point;
            }
        }
        return found == null ? null : new PointF(found.x, found.y);
    }

    /** Shifts every touch point by the time, with the sticker's start. */
    public void panTouchPointTime(long delta) {
        for (TouchPoint point : touchPoints) {
            point.time += delta;
        }
    }

    /** Drops the points at the time or earlier. */
    public void delBeforeTouchLocation(long time) {
        for (int i = touchPoints.size() - 1; i >= 0; i--) {
            if (touchPoints.get(i).time <= time) {
                touchPoints.remove(i);
            }
        }
    }

    /** Drops the points at the time or later. */
    public void delLaterTouchLocation(long time) {
        for (int i = touchPoints.size() - 1; i >= 0; i--) {
            if (touchPoints.get(i).time >= time) {
                touchPoints.remove(i);
            }
        }
    }

    /** The scale and rotation at the time, without the recorded movement. */
    public Matrix getScaleAndRotateMat(long time) {
        return super.getShowMatrix(time);
    }

    @Override
    public Matrix getShowMatrix(long time) {
        Matrix matrix = super.getShowMatrix(time);
        PointF point = getPointLocation(time);
        if (point != null) {
            float[] centre = {width / 2f, height / 2f};
            matrix.mapPoints(centre);
            matrix.postTranslate(point.x - centre[0], point.y - centre[1]);
        }
        return matrix;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (showAlphaAnim) {
            long fromEnd = Math.min(time - startTime, endTime - time);
            paint.setAlpha((int) (255 * Math.max(0, Math.min(1, fromEnd / (float) FADE_TIME))));
        } else {
            paint.setAlpha(255);
        }
        super.draw(canvas, time);
    }

    /** The box as shown at the time, and a dot on each handle. */
    public void drawBorder(Canvas canvas, long time) {
        Matrix matrix = getShowMatrix(time);
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(corners);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], borderPaint);
        }
        for (Handle handle : handles()) {
            float[] point = {handle.x * width, handle.y * height};
            matrix.mapPoints(point);
            canvas.drawCircle(point[0], point[1], HANDLE_RADIUS / 2, borderPaint);
        }
    }

    public long getDuration() {
        return endTime - startTime;
    }

    /** Whether recording a path moves the end time along with the playhead. */
    public boolean isChangeEndTime() {
        return changeEndTime;
    }

    public void setChangeEndTime(boolean changeEndTime) {
        this.changeEndTime = changeEndTime;
    }

    /** Fades in and out at the ends. */
    public void setShowAlphaAnim(boolean showAlphaAnim) {
        this.showAlphaAnim = showAlphaAnim;
    }

    @Override
    public VideoStickerMemento createMemento() {
        VideoStickerMemento mem = super.createMemento();
        for (TouchPoint point : touchPoints) {
            mem.touchTimes.add(point.time);
            mem.touchPoints.add(new float[]{point.x, point.y});
        }
        mem.showAlphaAnim = showAlphaAnim;
        return mem;
    }

    @Override
    public void restoreFromMemento(VideoStickerMemento mem) {
        super.restoreFromMemento(mem);
        for (int i = 0; i < mem.touchTimes.size(); i++) {
            touchPoints.add(new TouchPoint(mem.touchPoints.get(i)[0], mem.touchPoints.get(i)[1], mem.touchTimes.get(i)));
        }
        showAlphaAnim = mem.showAlphaAnim;
    }

    @Override
    public TouchVideoSticker clone() {
        TouchVideoSticker sticker = new TouchVideoSticker(stickerBmp, Math.round(width));
        copyTo(sticker);
        for (TouchPoint point : touchPoints) {
            sticker.touchPoints.add(new TouchPoint(point.x, point.y, point.time));
        }
        sticker.showAlphaAnim = showAlphaAnim;
        return sticker;
    }
}
