/*
 * Reserves room beside each list item in getItemOffsets and paints the divider drawable into that
 * room in onDraw. Both methods decide which items get a divider from the same position rules, and
 * both take the thickness from size(). The orientation is read from the layout manager on every
 * call, and any manager that is not a horizontal LinearLayoutManager is handled as vertical. The
 * dividers are drawn beneath the items, in the gaps the offsets leave.
 */
package com.alroto.jcb.jcbpart.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the items of a linear list: a vertical line between the items of a
 * horizontal list, a horizontal line between the rows of a vertical one. The flags add a divider
 * before the first item and after the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public DividerDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, keeps the offsets it was
        // given.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        // Every item except the first gets a leading gap. For example, with three items,
        // showFirstDivider false and showLastDivider true, item 0 gets 0 and 0, item 1 gets size
        // and 0, and item 2 gets size and size.
        int before = position > 0 || showFirstDivider ? size(horizontal) : 0;
        int after = showLastDivider && position == state.getItemCount() - 1 ? size(horizontal) : 0;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean horizontal = isHorizontal(parent);
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            int position = parent.getChildAdapterPosition(child);
            // These checks mirror getItemOffsets, so a divider is painted only where a gap was
            // reserved; NO_POSITION (-1) passes neither leading test.
            if (position > 0 || (position == 0 && showFirstDivider)) {
                draw(canvas, child, horizontal, true);
            }
            if (showLastDivider && position == state.getItemCount() - 1) {
                draw(canvas, child, horizontal, false);
            }
        }
    }

    private void draw(Canvas canvas, View child, boolean horizontal, boolean before) {
        int size = size(horizontal);
        if (horizontal) {
            // A leading divider fills the gap just before the child: with a left edge of 100 and
            // size 2 it spans 98 to 100. A trailing divider starts at the child's far edge.
            int left = before ? child.getLeft() - size : child.getRight();
            divider.setBounds(left, child.getTop(), left + size, child.getBottom());
        } else {
            int top = before ? child.getTop() - size : child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + size);
        }
        divider.draw(canvas);
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    // A shape without a size reports -1; it is drawn one pixel thick.
    private int size(boolean horizontal) {
        return Math.max(1, horizontal ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight());
    }
}
