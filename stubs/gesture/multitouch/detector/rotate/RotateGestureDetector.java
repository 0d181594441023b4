package gesture.multitouch.detector.rotate;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the maker's gesture library (not served): follows the line between the first two
 * fingers. getRotationDegreesDelta() is the turn of that line since the last consumed event, in
 * degrees, counter-clockwise on screen positive (so postRotate(-delta) follows the fingers).
 */
public class RotateGestureDetector {
    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private float prevAngle;
    private float currAngle;

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    /** Does nothing by default; override what is needed. */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    prevAngle = currAngle = angle(event);
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    currAngle = angle(event);
                    if (listener.onRotate(this)) {
                        prevAngle = currAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (inProgress && event.getPointerCount() == 2) {
                    end();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    end();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void end() {
        inProgress = false;
        listener.onRotateEnd(this);
    }

    /** The line's angle in degrees; with y pointing down it grows clockwise. */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getRotationDegreesDelta() {
        float delta = prevAngle - currAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }
}
