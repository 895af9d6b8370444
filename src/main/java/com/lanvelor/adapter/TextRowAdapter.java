/*
 * Shows a list of strings as focusable text rows. Clicks and focus gains are reported to
 * OnRowListener by the row's layout position at event time. An optional key listener is put on
 * every row view. setRows replaces the whole list and refreshes it.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

import java.util.ArrayList;
import java.util.List;

/** A list of focusable text rows (channel page, favourites, history). */
public class TextRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own copy of the row texts.
     */
    private final List<String> rows = new ArrayList<>();
    private final OnRowListener listener;
    /**
     * Set on every row as it is bound. A null value leaves the rows without a key listener.
     */
    private final View.OnKeyListener keys;

    public interface OnRowListener {
        void onRowClick(int position);

        /**
         * Optional callback. Listeners that only care about clicks can ignore focus.
         */
        default void onRowFocused(int position) {
        }
    }

    /** keys, if not null, sees every key pressed on a row first. */
    public TextRowAdapter(OnRowListener listener, View.OnKeyListener keys) {
        this.listener = listener;
        this.keys = keys;
    }

    /**
     * Copies the given texts, so later changes to the caller's list do not show until this is
     * called again.
     */
    public void setRows(List<String> texts) {
        rows.clear();
        rows.addAll(texts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position));
        holder.itemView.setOnKeyListener(keys);
        // The position is read at click time, so it matches the row even after earlier rows have
        // changed.
        holder.itemView.setOnClickListener(v -> listener.onRowClick(holder.getLayoutPosition()));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Reports only gaining focus. Losing focus is not passed on.
            if (hasFocus) listener.onRowFocused(holder.getLayoutPosition());
        });
    }
}
