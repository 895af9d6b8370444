package com.lanvelor.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;

import java.util.List;

/** The latest updated dramas, also the result grid of the category and search screens. */
public class SectionAdapter extends DramaAdapter {
    public static final int VIEW_TYPE = 4;

    public SectionAdapter(Context context, GridLayoutHelper helper, List<NewDramaInfo> dramas) {
        super(helper, dramas, VIEW_TYPE, R.dimen.home_card_height, -1, null, 0);
    }
}
