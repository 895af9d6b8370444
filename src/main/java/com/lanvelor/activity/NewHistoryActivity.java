package com.lanvelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvelor.R;
import com.lanvelor.adapter.DramaAdapter;
import com.lanvelor.adapter.TextRowAdapter;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;

import java.util.ArrayList;
import java.util.List;

import core.app.data.DramaHistoryManager;

/** The VOD watch history; an entry resumes its drama at the saved episode (the player restores the position). */
public class NewHistoryActivity extends BaseActivity {
    private List<DramaHistory> entries = new ArrayList<>();
    private TextRowAdapter adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.home_history_title);
        empty = findViewById(R.id.list_empty);
        RecyclerView list = findViewById(R.id.list_items);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TextRowAdapter(position -> {
            DramaHistory history = entries.get(position);
            DramaAdapter.openDrama(activity, toDrama(history), history.getSeason(), history.getNum());
        }, null);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        entries = DramaHistoryManager.getInstance().getAll();
        List<String> rows = new ArrayList<>();
        for (DramaHistory h : entries) {
            rows.add(getString(R.string.home_history_row, h.getDramaname(), h.getSeason(), h.getNum(), h.getDate()));
        }
        adapter.setRows(rows);
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The drama the entry was saved from, as the player takes it. */
    private static NewDramaInfo toDrama(DramaHistory h) {
        JsonObject json = new JsonObject();
        json.addProperty("contentId", h.getDramaid());
        json.addProperty("albumTitle", h.getDramaname());
        json.addProperty("name", h.getDramaname());
        json.addProperty("type", h.getVideotype());
        json.addProperty("rating", h.getRtval());
        json.addProperty("dolby", h.getDolby());
        json.addProperty("mtrack", h.getMtrack());
        json.addProperty("msub", h.getMsub());
        json.addProperty("resolution", h.getResolution());
        json.addProperty("posterpath", h.getImage());
        return new Gson().fromJson(json, NewDramaInfo.class);
    }
}
