package com.lanvelor.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

/** Base of the home's list screens: a title, a list of the given columns, and a line shown when it is empty or failed. */
public abstract class VodListActivity extends BaseActivity {
    protected TextView title;
    protected RecyclerView list;
    private TextView empty;

    protected void setUp(int columns) {
        setContentView(R.layout.activity_vod_list);
        title = findViewById(R.id.list_title);
        empty = findViewById(R.id.list_empty);
        list = findViewById(R.id.list_items);
        list.setLayoutManager(new GridLayoutManager(this, columns));
    }

    /** Shows the adapter's items, or "nothing to show". */
    protected void show(RecyclerView.Adapter<?> adapter) {
        if (list.getAdapter() != adapter) list.setAdapter(adapter);
        empty.setText(R.string.home_empty);
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    protected void showFailure() {
        empty.setText(R.string.home_load_failed);
        empty.setVisibility(View.VISIBLE);
    }
}
