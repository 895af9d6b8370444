/*
 * Lists the names of the favourite channels from MyApplication's shared category-to-channel map
 * and opens the live player on a clicked channel through ChannelPage.openChannel. The list is
 * rebuilt on each resume, so changes made while the screen was away show up.
 */
package com.lanvelor.activity;

import android.os.Bundle;

import com.lanvelor.R;
import com.lanvelor.adapter.TextRowAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

import app.ui.fragment.ChannelPage;

/** The favourite live channels (the favourites category); one opens the live player on it. */
public class NewFavoriteActivity extends VodListActivity {
    private List<LiveChannelInfo> channels = new ArrayList<>();
    /**
     * Passes no key listener, unlike ChannelPage, so UP gets no special handling here.
     */
    private final TextRowAdapter adapter = new TextRowAdapter(position -> ChannelPage.openChannel(activity, channels.get(position)), null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(1);
        title.setText(R.string.home_favorites_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<LiveChannelInfo> favorites = MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId);
        // A copy keeps the click list in step with the rows even if the shared list changes later;
        // a missing favourites entry gives an empty list and the empty line.
        channels = favorites == null ? new ArrayList<LiveChannelInfo>() : new ArrayList<>(favorites);
        List<String> rows = new ArrayList<>();
        for (LiveChannelInfo channel : channels) rows.add(channel.getDname());
        adapter.setRows(rows);
        show(adapter);
    }
}
