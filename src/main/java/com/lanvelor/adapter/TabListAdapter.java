/*
 * Binds the home tab names into a RecyclerView, one focusable view per tab. Gaining focus moves
 * the "selected" mark from the previous tab to this one and records it in focusedPosition. Binding
 * restores the mark, so it survives view recycling and adapter refreshes. Clicks and focus changes
 * go to OnTabListener with the position read at event time.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.model.TabDataBean;

import java.util.List;

/** The home's tab bar: one focusable item per tab; the last focused tab stays marked selected. */
public class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to look up the previously focused tab's holder so its mark can be cleared.
     */
    private final RecyclerView list;
    private final List<TabDataBean> tabs;
    private final OnTabListener listener;
    /**
     * Starts at 0, so the first tab shows as selected before any tab has had focus.
     */
    private int focusedPosition;

    public interface OnTabListener {
        void onTabClick(View view, int position, TabDataBean tab);

        void onTabFocusChanged(boolean hasFocus, int position, TabDataBean tab);
    }

    public TabListAdapter(RecyclerView list, List<TabDataBean> tabs, OnTabListener listener) {
        this.list = list;
        this.tabs = tabs;
        this.listener = listener;
        // The home refreshes the bar on every focus change; stable ids keep the focused tab's view.
        setHasStableIds(true);
    }

    /**
     * The tab that last gained focus. Losing focus does not change it.
     */
    public int getFocusedPosition() {
        return focusedPosition;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, which stays stable only while the tab list keeps its order
        // and length.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(tabs.get(position).getName());
        // Reapplies the mark on rebind, including for a holder whose view was off-screen when
        // focus moved.
        holder.itemView.setSelected(position == focusedPosition);
        // The layout position is read at click time rather than captured, so it stays right after
        // items shift.
        holder.itemView.setOnClickListener(v -> listener.onTabClick(v, holder.getLayoutPosition(), tabs.get(holder.getLayoutPosition())));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            int pos = holder.getLayoutPosition();
            if (hasFocus) {
                // Can be null when the old tab's view is off-screen or recycled. Its mark is then
                // fixed by the check in binding when it is bound again.
                RecyclerView.ViewHolder old = list.findViewHolderForAdapterPosition(focusedPosition);
                if (old != null) old.itemView.setSelected(false);
                focusedPosition = pos;
                v.setSelected(true);
            }
            // Called on both gain and loss of focus. On loss, the selected mark stays where it is.
            listener.onTabFocusChanged(hasFocus, pos, tabs.get(pos));
        });
    }
}
