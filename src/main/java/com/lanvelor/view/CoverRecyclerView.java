package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import static com.lanvelor.adapter.CoverAdapter.PADDING;

/**
 * The thumbnail strip: keeps a centre cell index and scrolls so that cell stands in the middle.
 * Moving or placing the centre shows the strip's container; it hides 5 s after the last change,
 * like the player controller.
 */
public class CoverRecyclerView extends RecyclerView {
    private int centre = PADDING;
    private int max;
    private final Runnable hide = () -> ((View) getParent()).setVisibility(GONE);

    public CoverRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    public void resetPosition() {
        centre = PADDING;
        scroll();
    }

    public void moveLeft() {
        move(centre - 1);
    }

    public void moveRight() {
        move(centre + 1);
    }

    public int getCentrePosition() {
        return centre;
    }

    public void setCentrePosition(int position) {
        centre = Math.max(0, Math.min(position, max - 1));
        show();
    }

    /** The item count. */
    public void setMaxPosition(int max) {
        this.max = max;
    }

    private void move(int position) {
        if (max > 2 * PADDING) centre = Math.max(PADDING, Math.min(position, max - 1 - PADDING));
        show();
    }

    private void show() {
        ((View) getParent()).setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 5000);
        scroll();
    }

    private void scroll() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(Math.max(0, centre - PADDING), 0);
        }
    }
}
