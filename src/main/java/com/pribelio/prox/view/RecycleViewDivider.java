/*
 * RecyclerView decoration that reserves space below each item and paints a divider there, and in
 * the combined mode also paints a line to the right of each item. The constructors pick the paint
 * source: the theme's listDivider drawable, a given drawable, or a solid colour Paint. The colour
 * constructor keeps the theme drawable as well, so when the theme supplies one both are drawn,
 * with the rectangle on top. getItemOffsets reserves only bottom space, while the right-hand line
 * in the combined mode is painted outside any space reserved here.
 */
package com.pribelio.prox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView分割线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * LinearLayoutManager uses 0 for HORIZONTAL and 1 for VERTICAL, so 2 marks a separate third
     * mode.
     */
    public static final int VERTICALANDHORIZONTAL = 2;
    // RecyclerView 自带分割线样式
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    // 另一个分割样式
    private Drawable mDivider;
    // 开发者自定义颜色分割
    private Paint mPaint;
    // 分割线宽度
    private int mDividerHeight = 2;
    // 分割线方向
    private int mOrientation;

    // RecycleViewDivider 构造方法
    public RecycleViewDivider(Context context, int orientation) {
        // Any other value is rejected before any state is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL && orientation != VERTICALANDHORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        mOrientation = orientation;

        // Resolves the listDivider drawable from the context's theme; it may be null, which is why
        // both draw methods check mDivider.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read from it.
        a.recycle();
    }

    // RecycleViewDivider 构造方法 开发者自定义 Drawable
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        // Replaces the theme drawable; mPaint stays null, so only this drawable is drawn.
        mDivider = ContextCompat.getDrawable(context,drawableId);
        // A drawable without an intrinsic size, such as a ColorDrawable, reports -1. Then the
        // default thickness is kept.
        int intrinsicHeight = mDivider.getIntrinsicHeight();
        if (intrinsicHeight > 0) {
            mDividerHeight = intrinsicHeight;
        }
    }

    // RecycleViewDivider 构造方法 开发者自定义 color
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this(context, orientation);
        // The thickness in pixels is used both as the reserved bottom offset and as the width of
        // the painted bar.
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        // 画笔样式 填充
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // drawVertical paints a line to the right of each child, and drawHorizontal paints one
        // below each child. VERTICAL and HORIZONTAL both use only the second.
        if (mOrientation == VERTICALANDHORIZONTAL) {
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    // 画水平方向
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // 注意此处要考虑 RecyclerView 的 padding 属性
        final int left = parent.getPaddingLeft();
        // The line spans the padded content width, not the whole RecyclerView.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            // 获取子 VIEW 的 LayoutParams 属性
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算分割线的起始Y坐标
            final int top = child.getBottom() + params.bottomMargin;
            // 计算分割线的终点Y坐标
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                // setBounds is called for each child because a single drawable instance is moved
                // and redrawn once per row.
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    // 画垂直方向
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // 注意此处要考虑 RecyclerView 的 padding 属性
        final int top = parent.getPaddingTop();
        // The vertical line runs the padded content height of the whole list, not just the child's
        // own height.
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            // 获取子 VIEW 的 LayoutParams 属性
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算分割线的起始X坐标
            final int left = child.getRight() + params.rightMargin;
            // 计算分割线的终点X坐标
            final int right = left + mDividerHeight;

            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            if (mPaint != null) {
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // set overwrites whatever super placed in outRect, and every item, including the last,
        // gets mDividerHeight of bottom space.
        outRect.set(0, 0, 0, mDividerHeight);
    }
}
