package com.lanvelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.adapter.TextRowAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

import app.ui.fragment.ChannelPage;

/** The favourite live channels (the favourites category); one opens the live player on it. */
public class NewFavoriteActivity extends BaseActivity {
    private List<LiveChannelInfo> channels = new ArrayList<>();
    private TextRowAdapter adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.home_favorites_title);
        empty = findViewById(R.id.list_empty);
        RecyclerView list = findViewById(R.id.list_items);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TextRowAdapter(position -> ChannelPage.openChannel(activity, channels.get(position)), null);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<LiveChannelInfo> favorites = MyApplication.cateChannelMap.get(AppConstants.CateIds.favoriteCateId);
        channels = favorites == null ? new ArrayList<LiveChannelInfo>() : new ArrayList<>(favorites);
        List<String> rows = new ArrayList<>();
        for (LiveChannelInfo channel : channels) rows.add(channel.getDname());
        adapter.setRows(rows);
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
