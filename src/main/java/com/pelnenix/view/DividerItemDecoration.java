/*
 * Draws a one-pixel line in the divider colour after each child of a RecyclerView. The item
 * offsets reserve that pixel, so the line sits in the gap rather than over the next item.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobile.appEKxEtzhXgl.R;

/**
 * A one-pixel line after each item of a list: below it for a vertical list (RecyclerView.VERTICAL), right of it
 * for a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean vertical;

    public DividerItemDecoration(Context context, int orientation) {
        divider = new ColorDrawable(ContextCompat.getColor(context, R.color.schedule_divider));
        // Any orientation other than VERTICAL is treated as horizontal.
        vertical = orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves one pixel at the bottom for vertical lists, or at the right for horizontal
        // ones, which is where onDraw paints.
        outRect.set(0, 0, vertical ? 0 : 1, vertical ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, one line per child, the last included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1);
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
