/*
 * Stand-in for vlayout's LayoutHelper (the served vlayout targets the old support library): the
 * layout of one sub-adapter's items inside a VirtualLayoutManager, read by DelegateAdapter.
 */
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
    protected int spanCount = 1;
    protected float[] weights;
    protected int gap;
    protected int marginBottom;

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
