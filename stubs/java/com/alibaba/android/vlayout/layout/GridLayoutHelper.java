/*
 * Stand-in for vlayout's GridLayoutHelper: spanCount columns, column widths as percent weights,
 * one gap between columns and rows.
 */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class GridLayoutHelper extends LayoutHelper {
    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }
}
