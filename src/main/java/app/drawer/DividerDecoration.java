/*
 * Draws dividers between the rows or columns of a linear RecyclerView list and reserves room for
 * them. getItemOffsets adds the drawable's intrinsic height below each item (vertical) or its
 * intrinsic width to the item's right (horizontal), and onDraw paints the drawable into that gap
 * for every visible child except the last. In vertical mode a positive inset first fills the
 * full-width strip with a white paint, then draws the divider narrowed by the inset on each side.
 */
package app.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.core.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;
    public int orientation;
    /**
     * Pixels trimmed from both ends of a vertical divider; zero or less draws it edge to edge.
     */
    public int inset;

    public Paint paint;

    public DividerDecoration(Context context, int orientation, Drawable divider, int inset) {
        this.divider = divider;
        this.inset = inset;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; the check runs after the
        // other fields are set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) { //vertical ? LinearLayoutManager.VERTICAL垂直方向layout ,否则为 水平方向图layout
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {//-1 去掉最后一行的divider
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable. Example: child bottom 200, bottomMargin 8, intrinsic height 2 gives
                // top 208 and bottom 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                if (inset > 0) {
                    c.drawRect(left, top, right, bottom, this.paint);
                    // With inset 16 and a list spanning 0..400, the white strip covers 0..400 and
                    // the divider 16..384, so the inset ends show the paint color.
                    this.divider.setBounds(left + inset, top, right - inset, bottom);
                } else {
                    this.divider.setBounds(left, top, right, bottom);
                }

                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {//-1 去掉最后一行的divider
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Horizontal dividers span the padded height and ignore inset; each starts right
                // after the child's right margin.
                int left = child.getRight() + params.rightMargin;
                int right = left + divider.getIntrinsicWidth();
                this.divider.setBounds(left, top, right, bottom);

                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The offset is added for every item, and onDraw skips the last visible child, so the
            // gap after that child stays unpainted.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
