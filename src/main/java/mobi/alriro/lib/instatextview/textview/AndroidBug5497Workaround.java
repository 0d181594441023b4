package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens.
 * This makes the content view as tall as the visible part of the window whenever that changes.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final ViewGroup.LayoutParams params;
    private int lastVisibleHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.height();
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int fullHeight = child.getRootView().getHeight();
        // A hidden part larger than a quarter of the screen means the keyboard is up.
        boolean keyboardUp = fullHeight - visibleHeight > fullHeight / 4;
        params.height = keyboardUp ? visibleHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
