package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home's vertical grid: from the item index set by setShouldMovieIndex on, the focused item
 * is scrolled to the middle of the list.
 */
public class CentreTvRecyclerView extends TvRecyclerView {
    private int shouldMoveIndex;
    private int focusIndex;

    public CentreTvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldMovieIndex(int index) {
        shouldMoveIndex = index;
    }

    public int getCurFocusViewIndex() {
        return focusIndex;
    }

    /** Scrolls back to the given item. */
    public void scrollBackTo(int position) {
        scrollToPosition(position);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        focusIndex = getChildAdapterPosition(child);
        super.requestChildFocus(child, focused);
        if (focusIndex >= shouldMoveIndex) {
            smoothScrollBy(0, (child.getTop() + child.getBottom() - getHeight()) / 2);
        }
    }
}
