package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.KeyEventListener;

/**
 * A D-pad list that offers every key to its listener first (true consumes it), hands keys it
 * does not use to onKeyEvent, reports the adapter position that takes focus and scrolls at once
 * (the home re-binds its tab bar on each focus change, which drops a tab still scrolling in).
 */
public class TvRecyclerView extends RecyclerView {
    private KeyEventListener listener;

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptListener(KeyEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (listener != null && listener.onInterceptKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event) || (listener != null && listener.onKeyEvent(event));
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        scrollBy(dx, dy);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (listener != null) {
            listener.onKeyBefore(getChildAdapterPosition(child));
        }
    }
}
