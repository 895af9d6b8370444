/*
 * Shows the category list as a vlayout grid section of text tiles laid out by the given
 * GridLayoutHelper. Binding puts a category's name on a tile, and a click starts
 * NewCategoryActivity with that category's id in the "cpid" extra. The list is held by reference,
 * so the caller must notify the adapter after changing it.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.activity.NewCategoryActivity;
import com.lanvelor.model.NewVodCateInfo;

import java.util.List;

/** The page's category tiles; each opens NewCategoryActivity for its id. */
public class ListAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    /**
     * Unique among the home page adapters, so the DelegateAdapter can tell this section's views
     * apart.
     */
    public static final int VIEW_TYPE = 2;
    /**
     * Returned unchanged from onCreateLayoutHelper; it decides the columns and spacing.
     */
    private final GridLayoutHelper helper;
    /**
     * Not copied, and may be null. A null list yields zero items.
     */
    private final List<NewVodCateInfo> categories;

    public ListAdapter(Context context, GridLayoutHelper helper, List<NewVodCateInfo> categories) {
        this.helper = helper;
        this.categories = categories;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return helper;
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both produce an empty section.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_text, parent, false);
        // Every tile gets the category height dimension, whatever height the item layout declares.
        view.getLayoutParams().height = parent.getResources().getDimensionPixelSize(R.dimen.home_category_height);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured for the click lambda. The listener is set again on each bind, so a recycled
        // tile always opens the category it now shows.
        final NewVodCateInfo category = categories.get(position);
        ((TextView) holder.itemView).setText(category.getName());
        // The receiving activity reads the category id from the "cpid" extra.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), NewCategoryActivity.class).putExtra("cpid", category.getId())));
    }
}
