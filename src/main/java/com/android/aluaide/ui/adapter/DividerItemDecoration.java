/*
 * Draws a drawable as a horizontal rule under every visible child except the last, spanning the
 * parent's width inside its left and right padding.
 */
package com.android.aluaide.ui.adapter;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int l = parent.getPaddingLeft();
        int r = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // No divider after the last child
        for (int i = 0; i <= childCount - 2; i++) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) parent.getChildAt(i).getLayoutParams();
            // Each divider starts at the edge of the child's bottom margin and is as tall as the
            // drawable's intrinsic height. With three children, i runs 0 and 1, giving two
            // dividers; with zero or one child, none is drawn.
            int t = parent.getChildAt(i).getBottom() + params.bottomMargin;
            int b = divider.getIntrinsicHeight() + t;
            divider.setBounds(l, t, r, b);
            divider.draw(canvas);
        }
    }
}
