/*
 * Declares a drama grid adapter whose cells use the featured height and view type 3. It passes no
 * header, so the last three base arguments are -1, null and 0, where PosterAdapter passes its
 * header type, category name and id.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;

import java.util.List;

/** Two large featured tiles (the page's first dramas). */
public class GridAdapter extends DramaAdapter {
    /**
     * Kept apart from the other home adapters' view types, which are 2, 4, 7 and 8.
     */
    public static final int VIEW_TYPE = 3;

    public GridAdapter(Context context, GridLayoutHelper helper, List<NewDramaInfo> dramas) {
        super(helper, dramas, VIEW_TYPE, R.dimen.home_featured_height, -1, null, 0);
    }
}
