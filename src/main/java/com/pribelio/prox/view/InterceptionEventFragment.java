/*
 * FrameLayout that can block touches to its children. While the flag is true it intercepts exactly
 * as a plain FrameLayout would; once setCanTouch(false) is called, onInterceptTouchEvent returns
 * true for every event, so the layout takes each gesture and children receive nothing, or a cancel
 * if they were mid-gesture.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class InterceptionEventFragment extends FrameLayout {
    /**
     * Defaults to true, so the layout acts like a normal FrameLayout until told otherwise.
     */
    private boolean isCanTouch = true;

    public InterceptionEventFragment(@NonNull Context context) {
        super(context);
    }

    public InterceptionEventFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionEventFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InterceptionEventFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanTouch) {
            return super.onInterceptTouchEvent(ev);
        }
        // Intercepting sends every event to this layout's own onTouchEvent and not to the
        // children.
        return true;
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public void setCanTouch(boolean canTouch) {
        // Takes effect on the next touch event; a gesture already in progress is intercepted from
        // that point on.
        isCanTouch = canTouch;
    }
}
