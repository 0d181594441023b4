/*
 * Spaces items of a linear RecyclerView list by giving each item half of itemSpace on both sides
 * along the scroll axis and the full itemSpace on the outer edge of the first and last items. With
 * itemSpace 20, neighbors are 10 + 10 = 20 apart and the list ends get 20; an odd value such as 15
 * leaves 7 + 7 = 14 between items.
 */
package com.pribelio.prox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DivisionItemDecoration extends RecyclerView.ItemDecoration {
    private int itemSpace ;
    private int orientation;
    public DivisionItemDecoration(int itemSpace , int orientation){
        this.itemSpace = itemSpace;
        this.orientation = orientation;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect,view,parent,state);
        // Orientations other than the two LinearLayoutManager constants get no offsets beyond
        // those from super. A single item is both first and last, so it gets full space on both
        // sides.
        if(orientation == LinearLayoutManager.HORIZONTAL){
            outRect.left = itemSpace/2;
            outRect.right = itemSpace/2;
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() -1) {
                outRect.right = itemSpace;
            }
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.left = itemSpace;
            }
        }else if (orientation == LinearLayoutManager.VERTICAL){
            outRect.top = itemSpace/2;
            outRect.bottom = itemSpace/2;
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() -1) {
                outRect.bottom = itemSpace;
            }
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = itemSpace;
            }
        }
    }
}
