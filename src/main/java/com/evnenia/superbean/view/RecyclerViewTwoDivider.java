package com.evnenia.superbean.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Like {@link RecyclerViewDivider}, but the line is drawn after every item, the last one
 * included, so the list is closed by a line as well.
 */
public class RecyclerViewTwoDivider extends RecyclerViewDivider {

    /**
     * @param orientation   LinearLayoutManager.VERTICAL or HORIZONTAL
     * @param dividerHeight thickness in px
     * @param dividerColor  colour int
     */
    public RecyclerViewTwoDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        super(context, orientation, dividerHeight, dividerColor);
    }

    /**
     * True for every child, the last one included, so each item is followed by a line and the list
     * ends with one.
     */
    @Override
    protected boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        return true;
    }
}
