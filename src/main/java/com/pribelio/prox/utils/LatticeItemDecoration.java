/*
 * Spaces a grid of linearNumber columns: every item gets half of itemSpace on each side, while the
 * first column's left, the last column's right and the first row's top get the full itemSpace.
 * With linearNumber 3 and itemSpace 12, position 2 gets right 12 and top 12, and position 4 gets 6
 * on all sides.
 */
package com.pribelio.prox.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LatticeItemDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace ;
    private int linearNumber;
    public LatticeItemDecoration(int itemSpace , int linearNumber){
        this.itemSpace = itemSpace;
        this.linearNumber = linearNumber;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        /**
         * 不管是横向滚动还是纵向滚动
         * 左右间距都为 itemSpace
         */
        super.getItemOffsets(outRect,view,parent,state);
        outRect.right = itemSpace/2;
        outRect.left = itemSpace/2;
        outRect.top = itemSpace/2;
        outRect.bottom = itemSpace/2;
        // linearNumber must be positive; with 1, every item gets the full space on both left and
        // right.
        if(parent.getChildLayoutPosition(view)%linearNumber == 0){
            outRect.left = itemSpace;
        }
        if(parent.getChildLayoutPosition(view)%linearNumber == linearNumber - 1){
            outRect.right = itemSpace;
        }
        if(parent.getChildLayoutPosition(view)<linearNumber){
            outRect.top = itemSpace;
        }
    }
}
