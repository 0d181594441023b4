/*
 * A FrameLayout that passes each of its four constructor forms straight to FrameLayout and adds
 * release(), a hook that does nothing here and that subclasses override to free their own
 * resources.
 */
package com.pribelio.prox.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        super(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void release() {

    }
}
