/*
 * Builds one tab view per pager page inside a horizontal LinearLayout and draws a 2 dp underline
 * under the current tab. setViewPager reads the page count and titles from the pager's adapter
 * once, so the pager needs its adapter first. After that, a page-change listener keeps
 * currentPosition and offset in step with swiping, and onDraw slides the underline between
 * neighbouring tabs by that offset. Selecting a page fades the other tabs and scrolls the strip to
 * center the chosen one. Icon bitmaps given to tabs are kept so release can recycle them.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.prox.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Tabs for a ViewPager: an icon tab where the adapter gives a bitmap, a text tab otherwise. A tap
 * opens the page and a line under the tabs follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives each page's tab an icon, or else a text. */
    public interface IconTabProvider {
        String getPageIconResString(int position);

        Bitmap getPageIconResBitmap(int position);
    }

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    /**
     * Every bitmap shown on an icon tab, kept so release can recycle it; it is emptied along with
     * the tabs.
     */
    private final List<Bitmap> icons = new ArrayList<>();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Index of the page the pager is on or is scrolling away from; onDraw underlines this tab.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page, set while swiping and reset to 0 on
     * selection.
     */
    private float offset;
    private int textColor = 0xffffffff;
    private int textSize;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower, so expanded tabs
        // have room to share.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view is a ViewGroup, which skips onDraw by default; without this the underline
        // would never be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textSize = ScreenInfoUtil.sp2px(context, 12);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.accent));
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    /** In pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    /** True shares the width left over among the tabs; tabs wider than the strip scroll. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the earlier pager so it no longer moves this strip's position and offset.
        if (this.pager != null && pageListener != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                offset = 0;
                updateTabStyles();
                View tab = tabs.getChildAt(position);
                if (tab != null) {
                    // Centers the tab in the strip: a tab at left 300 and 100 wide in a 400 wide
                    // strip gives 300 - (400 - 100) / 2 = 150.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // Clears the tabs and icons of any previous pager before the new ones are built.
        release();
        PagerAdapter adapter = pager.getAdapter();
        // Adapters without the provider interface get text tabs labelled by getPageTitle.
        IconTabProvider provider = adapter instanceof IconTabProvider ? (IconTabProvider) adapter : null;
        int padding = ScreenInfoUtil.dip2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null icon falls back to a text tab, labelled by getPageIconResString when a
            // provider exists.
            Bitmap icon = provider == null ? null : provider.getPageIconResBitmap(i);
            View tab;
            if (icon != null) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(icon);
                icons.add(icon);
                tab = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(provider == null ? adapter.getPageTitle(i) : provider.getPageIconResString(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            // Each click listener needs its own final copy of the index.
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tab.setPadding(padding, 0, padding, 0);
            tabs.addView(tab);
        }
        // Matches the fade and underline to the page already shown, before any scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /** The current tab is drawn opaque and the others faded. */
    private void updateTabStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // With WRAP_CONTENT width, weight 1 gives each tab an equal share of the strip's
            // leftover width; weight 0 keeps tabs at their own width.
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, shouldExpand ? 1 : 0));
            tab.setAlpha(i == currentPosition ? 1f : 0.5f);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(textColor);
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolates toward the next tab while swiping: a current tab from 0 to 100, a next one
        // from 100 to 180 and offset 0.25 give an underline from 25 to 120. The last tab has no
        // next view, so the underline stays on it.
        View next = tabs.getChildAt(currentPosition + 1);
        if (next != null) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        canvas.drawRect(left, getHeight() - ScreenInfoUtil.dip2px(getContext(), 2), right, getHeight(), indicatorPaint);
    }

    /** Drops the tabs and recycles their icons. */
    public void release() {
        // Tabs are detached before their icons are recycled, so no shown tab draws a recycled
        // bitmap.
        tabs.removeAllViews();
        for (Bitmap icon : icons) {
            icon.recycle();
        }
        icons.clear();
    }
}
