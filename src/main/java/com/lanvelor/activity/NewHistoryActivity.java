/*
 * Reads every history entry from DramaHistoryManager on each resume and shows one text row per
 * entry with its name, season, episode and date. A click rebuilds a drama object from the entry
 * with toDrama. It then hands that to DramaAdapter.openDrama with the entry's season and episode,
 * which fetches the videos and starts the player.
 */
package com.lanvelor.activity;

import android.os.Bundle;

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
public class NewHistoryActivity extends VodListActivity {
    private List<DramaHistory> entries = new ArrayList<>();
    /**
     * entries is read at click time, so a click matches the rows that the last resume set.
     */
    private final TextRowAdapter adapter = new TextRowAdapter(position -> {
        DramaHistory history = entries.get(position);
        DramaAdapter.openDrama(activity, toDrama(history), history.getSeason(), history.getNum());
    }, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(1);
        title.setText(R.string.home_history_title);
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
        show(adapter);
    }

    /** The drama the entry was saved from, as the player takes it. */
    private static NewDramaInfo toDrama(DramaHistory h) {
        // Only these properties are set, and their keys must match the names Gson maps onto
        // NewDramaInfo; fields with no matching key keep Gson's defaults.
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
