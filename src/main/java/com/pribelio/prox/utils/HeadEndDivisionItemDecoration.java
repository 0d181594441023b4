/*
 * Same half-spacing scheme as DivisionItemDecoration, but the outer edge of the first item takes
 * head and that of the last item takes end instead of itemSpace. With itemSpace 16, head 40 and
 * end 60 on a horizontal list, the first item gets left 40 and right 8, middle items 8 on each
 * side, and the last item left 8 and right 60.
 */
package com.pribelio.prox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HeadEndDivisionItemDecoration extends RecyclerView.ItemDecoration {
    private int itemSpace;
    private int orientation;
    private int head;
    private int end;

    public HeadEndDivisionItemDecoration(int itemSpace, int orientation, int head, int end) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.head = head;
        this.end = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = itemSpace / 2;
            outRect.right = itemSpace / 2;
            // The last-item and first-item checks are independent, so a one-item list gets both
            // end and head; getAdapter must be non-null here.
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = end;
            }
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = head;
            }
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = itemSpace / 2;
            outRect.bottom = itemSpace / 2;
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = end;
            }
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = head;
            }
        }
    }
}
