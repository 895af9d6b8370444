package com.lanvelor.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.model.NewDramaInfo;

import java.util.List;

/** A section's landscape card grid (the pages of cpid 227 and 147). The header cell leads to the whole category. */
public class CardAdapter extends DramaAdapter {
    public static final int VIEW_TYPE_ITEM = 5;
    public static final int VIEW_TYPE_HEADER = 6;

    public CardAdapter(Context context, GridLayoutHelper helper, String category, int cateID, List<NewDramaInfo> dramas) {
        super(helper, dramas, VIEW_TYPE_ITEM, R.dimen.home_card_height, VIEW_TYPE_HEADER, category, cateID);
    }
}
