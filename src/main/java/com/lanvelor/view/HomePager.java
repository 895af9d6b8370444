package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The home's pager. The tabs choose the page, so arrow keys move focus only inside the page shown
 * (a plain ViewPager would move it into a page off screen, or change page without its tab).
 */
public class HomePager extends ViewPager {

    public HomePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean arrowScroll(int direction) {
        View focused = findFocus();
        View next = focused == null ? null : FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (next != null && page(next) == page(focused)) next.requestFocus(direction);
        return true;
    }

    private View page(View view) {
        while (view.getParent() != this) view = (View) view.getParent();
        return view;
    }
}
