/*
 * Asks the server for one category's dramas using the cpid extra. On success it puts the reply's
 * title above a four-column grid of the dramas and focuses the grid; on failure it shows the
 * failure line instead.
 */
package com.lanvelor.activity;

import android.os.Bundle;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/** One category (intent "cpid"): its title and dramas from the server; a drama opens the player. */
public class NewCategoryActivity extends VodListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUp must run first: it inflates the layout that title and list come from.
        setUp(4);
        Map<String, String> params = new HashMap<>();
        // A missing extra is sent as cpid "0".
        params.put("cpid", String.valueOf(getIntent().getIntExtra("cpid", 0)));
        HttpUtil.request("video/api/getCategoryDramas", params, new ResponseCallback<HomeVodBean.HomeFilterDramas>() {
            @Override
            public void onSuccess(HomeVodBean.HomeFilterDramas category) {
                title.setText(category.getOperationTagTitle());
                show(new SectionAdapter(activity, new GridLayoutHelper(4), category.getDramas()));
                list.requestFocus();
            }

            @Override
            public void onFailure(String message) {
                showFailure();
            }
        });
    }
}
