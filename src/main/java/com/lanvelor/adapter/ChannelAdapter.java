/*
 * Supplies a single title row to a vlayout DelegateAdapter, placed by the SingleLayoutHelper
 * passed in and showing the name it was built with.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.lanvelor.R;

/** A section title row of the home grid (one item, not focusable). */
public class ChannelAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from the view types that other home adapters use, such as CardAdapter's 5 and 6.
     */
    public static final int VIEW_TYPE = 1;
    private final SingleLayoutHelper helper;
    private final String name;

    public ChannelAdapter(SingleLayoutHelper helper, String name) {
        this.helper = helper;
        this.name = name;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return helper;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, even when the name is null or empty.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout's root must be a TextView, since binding casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_title, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(name);
    }
}
