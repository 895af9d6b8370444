/*
 * Stand-in for vlayout's VirtualLayoutManager on androidx RecyclerView: a grid of SPANS columns
 * in which DelegateAdapter gives each item its span from its sub-adapter's LayoutHelper.
 */
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class VirtualLayoutManager extends GridLayoutManager {
    /** Common multiple of every helper's column count in use (1, 2, 4, 6). */
    static final int SPANS = 12;

    public VirtualLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, SPANS, orientation, reverseLayout);
    }
}
