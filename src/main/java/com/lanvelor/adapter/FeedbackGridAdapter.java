/*
 * Backs a grid of feedback reasons, one centred text cell per item. It keeps the selected position
 * and whether the grid has focus; updateSelection sets both and getSelectPosition reads the
 * position back.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelor.model.FeedbackInfo;

import java.util.List;

/** The feedback reasons; the selected one is highlighted while the grid has focus. */
public class FeedbackGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedbackInfo> items;
    /**
     * Starts at 0, so the first reason counts as selected until updateSelection runs.
     */
    private int selectPosition;
    private boolean focused;

    public FeedbackGridAdapter(Context context, List<FeedbackInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView and resets every property on it, so no earlier cell's look
        // carries over.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setGravity(Gravity.CENTER);
        // 80 dp turned into pixels with the screen density.
        view.setMinHeight((int) (80 * density));
        view.setTextSize(24);
        view.setTextColor(0xFFFFFFFF);
        view.setText(items.get(position).getName());
        // Only the selected cell turns blue, and only while the grid has focus; every other cell,
        // and every cell without focus, gets the translucent white.
        view.setBackgroundColor(focused && position == selectPosition ? 0xFF1E88E5 : 0x40FFFFFF);
        return view;
    }

    /** firstVisiblePosition is not needed: the grid shows every reason at once. */
    public void updateSelection(int position, boolean focused, int firstVisiblePosition) {
        selectPosition = position;
        this.focused = focused;
        // Redraws every cell, since both the old and the new highlighted cells change.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
