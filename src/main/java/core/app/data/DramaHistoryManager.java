package core.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** VOD watch history: one entry per drama id, newest first, kept as JSON in SharedPreferences. */
public class DramaHistoryManager {
    private static final String KEY = "histories";
    private static DramaHistoryManager instance;
    private final Gson gson = new Gson();

    public static synchronized DramaHistoryManager getInstance() {
        if (instance == null) instance = new DramaHistoryManager();
        return instance;
    }

    /** The entry of this drama, or null. */
    public DramaHistory getHistory(String dramaId) {
        for (DramaHistory history : getAll()) {
            if (Objects.equals(history.getDramaid(), dramaId)) return history;
        }
        return null;
    }

    /** Replaces the drama's entry and moves it to the front. */
    public synchronized void saveHistory(DramaHistory history) {
        List<DramaHistory> all = getAll();
        all.removeIf(h -> Objects.equals(h.getDramaid(), history.getDramaid()));
        all.add(0, history);
        prefs().edit().putString(KEY, gson.toJson(all)).apply();
    }

    /** Every entry, newest first. */
    public List<DramaHistory> getAll() {
        List<DramaHistory> all = gson.fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<DramaHistory>>() {}.getType());
        return all == null ? new ArrayList<>() : all;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("drama_history", Context.MODE_PRIVATE);
    }
}
