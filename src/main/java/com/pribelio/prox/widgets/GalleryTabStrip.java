/*
 * setViewPager rebuilds one equal-width TextView per adapter page and registers a page listener.
 * Each page change runs updateTabs, which marks the current tab selected and recolours every tab.
 * dispatchDraw then paints the underline and dots from the children's selected state. setViewPager
 * must run before any tab update, since updateTabs reads the pager.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.prox.R;

/**
 * A row of tabs titled by a ViewPager's pages: tapping one turns to its page, the current one is
 * lit and underlined, and a tab can carry a dot.
 */
public class GalleryTabStrip extends LinearLayout {
    private ViewPager pager;
    /**
     * Kept so that tabs made later by setViewPager get the same face.
     */
    private Typeface typeface;
    private int style;
    private boolean selectShowDot;
    /**
     * Dot flags by tab position; positions never set read as false.
     */
    private final SparseBooleanArray dots = new SparseBooleanArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only selection matters here; scroll offsets are not tracked.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTabs();
        }
    };

    public GalleryTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        paint.setColor(getResources().getColor(R.color.accent));
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.style = style;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface, style);
        }
    }

    /** Makes a tab for each page and follows the pager's turns. */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer update these tabs.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        removeAllViews();
        // The adapter must already be set on the pager before this call.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(typeface, style);
            // Copied into a final local so each click listener keeps its own page index.
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(pageListener);
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The selected state drives both the text colour here and the underline in
            // dispatchDraw.
            tab.setSelected(i == pager.getCurrentItem());
            tab.setTextColor(getResources().getColor(tab.isSelected() ? R.color.text_main : R.color.text_second));
        }
        // Redraws so the underline moves to the new tab.
        invalidate();
    }

    /** Shows or hides the dot of the tab at the position. */
    public void setIsShowPots(int position, boolean show) {
        // Kept by position, so the flag survives setViewPager rebuilding the tabs.
        dots.put(position, show);
        invalidate();
    }

    /** Whether the current tab shows its dot too; by default only the others do. */
    public void setSelectShowDot(boolean selectShowDot) {
        this.selectShowDot = selectShowDot;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the underline and dots sit over the tab texts.
        super.dispatchDraw(canvas);
        float unit = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.isSelected()) {
                // The underline covers the middle half of the tab and is 2 dp tall at the bottom;
                // on a 200 px tab it spans 50 to 150 px from the tab's left edge.
                canvas.drawRect(tab.getLeft() + tab.getWidth() / 4f, getHeight() - 2 * unit,
                        tab.getRight() - tab.getWidth() / 4f, getHeight(), paint);
            }
            if (dots.get(i) && (selectShowDot || !tab.isSelected())) {
                // A dot of radius 3 dp, a fifth of the tab's width in from its right edge and a
                // quarter of the strip's height down.
                canvas.drawCircle(tab.getRight() - tab.getWidth() / 5f, getHeight() / 4f, 3 * unit, paint);
            }
        }
    }
}
