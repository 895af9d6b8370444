package com.lanvelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/** One category (intent "cpid"): its title and dramas from the server; a drama opens the player. */
public class NewCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        final TextView title = findViewById(R.id.list_title);
        final TextView empty = findViewById(R.id.list_empty);
        final RecyclerView items = findViewById(R.id.list_items);
        items.setLayoutManager(new GridLayoutManager(this, 4));
        Map<String, String> params = new HashMap<>();
        params.put("cpid", String.valueOf(getIntent().getIntExtra("cpid", 0)));
        HttpUtil.request("video/api/getCategoryDramas", params, new ResponseCallback<HomeVodBean.HomeFilterDramas>() {
            @Override
            public void onSuccess(HomeVodBean.HomeFilterDramas category) {
                title.setText(category.getOperationTagTitle());
                items.setAdapter(new SectionAdapter(activity, new GridLayoutHelper(4), category.getDramas()));
                empty.setVisibility(items.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
                items.requestFocus();
            }

            @Override
            public void onFailure(String message) {
                empty.setText(R.string.home_load_failed);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }
}
