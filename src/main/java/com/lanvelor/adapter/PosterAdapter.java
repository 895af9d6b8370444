/*
 * Declares the drama grid adapter for one home section. Items use view type 7 and poster height,
 * and a header of view type 8 carries the category name and id for opening that category.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;

import java.util.List;

/** A section's poster grid. The header cell leads to the whole category. */
public class PosterAdapter extends DramaAdapter {
    /**
     * Both types must stay distinct from the other home adapters' types (2, 3, 4).
     */
    public static final int VIEW_TYPE_ITEM = 7;
    public static final int VIEW_TYPE_HEADER = 8;

    public PosterAdapter(Context context, GridLayoutHelper helper, String category, int cateID, List<NewDramaInfo> dramas) {
        super(helper, dramas, VIEW_TYPE_ITEM, R.dimen.home_poster_height, VIEW_TYPE_HEADER, category, cateID);
    }
}
