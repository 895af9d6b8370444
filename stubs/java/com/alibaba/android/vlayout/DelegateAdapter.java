/*
 * Stand-in for vlayout's DelegateAdapter on androidx RecyclerView: shows its sub-adapters one
 * after another in a VirtualLayoutManager. Each item's span comes from its sub-adapter's
 * LayoutHelper (column weights in percent); the last item of a sub-adapter closes its row, so
 * the next one starts on a new row. View types are passed through unchanged
 * (hasConsistItemType true, the only form in use).
 */
package com.alibaba.android.vlayout;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SPANS = VirtualLayoutManager.SPANS;
    private final List<Adapter> adapters = new ArrayList<>();
    /** The sub-adapter that last reported each view type. */
    private final SparseArray<Adapter> typeOwners = new SparseArray<>();

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    /**
     * Gaps and bottom margins come from this item decoration here, whereas in vlayout the
     * LayoutHelpers lay out and space the items inside the VirtualLayoutManager and no decoration
     * is added to the RecyclerView.
     */
    private final RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position < 0 || position >= getItemCount()) return;
            int[] at = find(position);
            Adapter adapter = adapters.get(at[0]);
            LayoutHelper helper = adapter.onCreateLayoutHelper();
            int n = helper.spanCount, column = at[1] % n;
            out.left = column * helper.gap / n;
            out.right = helper.gap - (column + 1) * helper.gap / n;
            // A row-closing last item is given the spare columns; the inset keeps its own width.
            float unit = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / (float) SPANS;
            out.right += (int) ((spanSize(position) - span(helper, column)) * unit);
            out.bottom = at[1] / n == (adapter.getItemCount() - 1) / n ? helper.marginBottom : helper.gap;
        }
    };

    /**
     * hasConsistItemType is ignored in this stub, so view types always pass through as the
     * sub-adapter gives them. In vlayout, false makes the adapter remap each sub-adapter's types,
     * so equal numbers from different sub-adapters stay apart.
     */
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSize(position);
            }
        });
    }

    public void setAdapters(List<Adapter> list) {
        adapters.clear();
        adapters.addAll(list);
        notifyDataSetChanged();
    }

    /** {sub-adapter index, position inside it}. */
    private int[] find(int position) {
        int i = 0;
        while (position >= adapters.get(i).getItemCount()) {
            position -= adapters.get(i++).getItemCount();
        }
        return new int[]{i, position};
    }

    private static int span(LayoutHelper helper, int column) {
        if (helper.weights != null && column < helper.weights.length) {
            return Math.max(1, Math.round(helper.weights[column] * SPANS / 100f));
        }
        return SPANS / helper.spanCount;
    }

    private int spanSize(int position) {
        int[] at = find(position);
        Adapter adapter = adapters.get(at[0]);
        LayoutHelper helper = adapter.onCreateLayoutHelper();
        int column = at[1] % helper.spanCount;
        if (at[1] < adapter.getItemCount() - 1) return span(helper, column);
        int used = 0;
        for (int c = 0; c < column; c++) used += span(helper, c);
        return SPANS - used;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = find(position);
        int type = adapters.get(at[0]).getItemViewType(at[1]);
        typeOwners.put(type, adapters.get(at[0]));
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeOwners.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = find(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1]);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(spacing);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(spacing);
    }
}
