package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Records and draws touch animations. A press starts playing (through the listener) and, with an
 * animation chosen, records a new part of it; the touches are kept as fractions of the view, at
 * the play time, and the part grows with the playhead until the finger lifts. Each touch is drawn
 * as a ring that widens and fades for a short while after its time.
 */
public class TouchAnimView extends View {
    /** Asked to start or stop playing around a touch. */
    public interface TouchAnimListener {
        /** True when playing started. */
        boolean onStart();

        void onStop();

        void onTouchUp();
    }

    private static final long TRAIL = 400;

    private List<AbsTouchAnimPart> animParts = new ArrayList<>();
    private TouchAnimListener listener;
    private Class selectAnimClass;
    private AbsTouchAnimPart recording;
    private long nowTime;

    public TouchAnimView(Context context) {
        super(context);
    }

    public TouchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimParts(List<AbsTouchAnimPart> parts) {
        animParts = parts;
        postInvalidate();
    }

    public void setListener(TouchAnimListener listener) {
        this.listener = listener;
    }

    /** The animation a press records. */
    public void setSelectAnimClass(Class animClass) {
        selectAnimClass = animClass;
    }

    public void setPlayNowTime(long time) {
        nowTime = time;
        if (recording != null && time > recording.getEndTime()) {
            recording.setEndTime(time);
        }
        postInvalidate();
    }

    /** A new part of the animation from the play time, recorded until stopFrameAnim; null if the class cannot be made. */
    public AbsTouchAnimPart startFrameAnim(Class animClass) {
        if (animClass == null || !AbsTouchAnimPart.class.isAssignableFrom(animClass)) {
            return null;
        }
        try {
            AbsTouchAnimPart part = (AbsTouchAnimPart) animClass.getDeclaredConstructor().newInstance();
            part.setStartTime(nowTime);
            part.setEndTime(nowTime);
            animParts.add(part);
            recording = part;
            return part;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void stopFrameAnim() {
        recording = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null && listener.onStart() && selectAnimClass != null) {
                    startFrameAnim(selectAnimClass);
                }
                record(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                record(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recording != null) {
                    record(event);
                    stopFrameAnim();
                    if (listener != null) {
                        listener.onStop();
                    }
                }
                if (listener != null) {
                    listener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void record(MotionEvent event) {
        if (recording != null && getWidth() > 0 && getHeight() > 0) {
            recording.touch(event.getX() / getWidth(), event.getY() / getHeight(), nowTime);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAnims(canvas, animParts, nowTime);
    }

    /** Draws the parts that show at the time over the whole canvas. */
    public static void drawAnims(Canvas canvas, List<AbsTouchAnimPart> parts, long time) {
        float unit = Math.min(canvas.getWidth(), canvas.getHeight()) * 0.04f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, unit / 3));
        for (AbsTouchAnimPart part : new ArrayList<>(parts)) {
            if (!part.contains(time)) {
                continue;
            }
            float hue = Math.abs(part.getClass().getName().hashCode()) % 360;
            for (AbsTouchAnimPart.Touch touch : new ArrayList<>(part.touches)) {
                long age = time - touch.time;
                if (age < 0 || age > TRAIL) {
                    continue;
                }
                float left = 1 - (float) age / TRAIL;
                paint.setColor(Color.HSVToColor(Math.round(255 * left), new float[]{hue, 0.7f, 1}));
                canvas.drawCircle(touch.x * canvas.getWidth(), touch.y * canvas.getHeight(), unit * (2 - left), paint);
            }
        }
    }
}
