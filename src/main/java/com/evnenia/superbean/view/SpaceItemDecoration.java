package com.evnenia.superbean.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing between the cells of a grid; the span count is taken from the GridLayoutManager.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mHeaderCount;
    private final boolean mIncludeEdge;
    private final int mOrientation;

    /**
     * @param space       spacing in px between cells
     * @param headerCount leading items (headers) that get no spacing; 0 for none
     * @param includeEdge true to also put the spacing around the outer edges of the grid
     * @param orientation GridLayoutManager.VERTICAL (1, rows of columns) or HORIZONTAL (0)
     */
    public SpaceItemDecoration(int space, int headerCount, boolean includeEdge, int orientation) {
        mSpace = space;
        mHeaderCount = headerCount;
        mIncludeEdge = includeEdge;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions are counted from the first non-header item; headers get zero offsets.
        int position = parent.getChildAdapterPosition(view) - mHeaderCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager is treated as a single span.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int span = position % spanCount;   // index across the grid
        int line = position / spanCount;   // index along the scrolling direction

        int before;     // space before the cell across the grid
        int after;      // space after the cell across the grid
        int lineBefore; // space before the cell along the grid
        int lineAfter;  // space after the cell along the grid
        if (mIncludeEdge) {
            // Example, space 30 with 3 spans: before is 30, 20, 10 and after is 10, 20, 30. Every
            // gap and outer edge is 30, and each cell gives up 40. Integer division can make this
            // off by 1 px.
            before = mSpace - span * mSpace / spanCount;
            after = (span + 1) * mSpace / spanCount;
            lineBefore = line == 0 ? mSpace : 0;
            lineAfter = mSpace;
        } else {
            // Example, space 30 with 3 spans: before is 0, 10, 20 and after is 20, 10, 0. Gaps
            // stay 30 and the outer edges are 0.
            before = span * mSpace / spanCount;
            after = mSpace - (span + 1) * mSpace / spanCount;
            // With no edge spacing, only rows after the first get space before them, so the
            // spacing falls between lines.
            lineBefore = line == 0 ? 0 : mSpace;
            lineAfter = 0;
        }
        // A horizontal grid swaps the axes, so the across-grid spacing goes to top and bottom.
        if (mOrientation == GridLayoutManager.VERTICAL) {
            outRect.set(before, lineBefore, after, lineAfter);
        } else {
            outRect.set(lineBefore, before, lineAfter, after);
        }
    }
}
