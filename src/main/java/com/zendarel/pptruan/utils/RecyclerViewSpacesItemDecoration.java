/*
 * Gives every item the same fixed offsets, so two stacked items are separated by bottom plus top
 * pixels, for example 10 + 10 = 20 with (0, 10, 0, 10).
 */
package com.zendarel.pptruan.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts its four sizes (px: left, top, right, bottom) around each item.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public RecyclerViewSpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
