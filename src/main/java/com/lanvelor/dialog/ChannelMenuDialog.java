/*
 * Builds a full-screen two-pane dialog: a list of seven day labels and a list of that day's
 * programmes. Moving over or clicking a day calls loadDay. loadDay clears the programme list, asks
 * EpgDataLoader for that date, and fills the list on the main thread only if the same day is still
 * shown. A past programme's click builds a PlayBackBean from the channel and the programme start,
 * then starts the chosen player activity with it and closes the dialog.
 */
package com.lanvelor.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.activity.FullScreenPlayerActivity;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.EpgDataLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One channel's programme guide by day (today and the six days before). Picking a past programme
 * replays it from its start: in the catch-up player when playbackHost is true, else as time-shift
 * in the live player. Both are restarted in place (onNewIntent).
 */
public class ChannelMenuDialog extends BaseDialog {
    /**
     * The channel whose programmes are listed. Its id, alias, category id and epgurl go into the
     * playback bean.
     */
    private final LiveChannelInfo channel;
    /**
     * True picks PlayBackActivity, false picks FullScreenPlayerActivity.
     */
    private final boolean playbackHost;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the rows in adapter order, so a list position indexes straight into it.
     */
    private final List<EpgItem> programmes = new ArrayList<>();
    private final ListView programmeList;
    /**
     * Midnight in milliseconds of the day on screen. It starts at 0, so the first loadDay always
     * runs.
     */
    private long shownDay;

    public ChannelMenuDialog(Context context, LiveChannelInfo channel, boolean playbackHost, int dialogId) {
        super(context, dialogId);
        this.channel = channel;
        this.playbackHost = playbackHost;
        setContentView(R.layout.dialog_channel_menu);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(R.id.channel_menu_title)).setText(channelName(channel));
        ListView dayList = findViewById(R.id.channel_menu_days);
        programmeList = findViewById(R.id.channel_menu_programmes);
        programmeList.setEmptyView(findViewById(R.id.channel_menu_empty));
        final List<Long> days = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Truncated to local midnight, so each entry is the exact start of a day.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dayFmt = new SimpleDateFormat("MM-dd EEE", Locale.getDefault());
        // Newest first: index 0 is today's midnight and index 6 is six days before. Calendar.add
        // carries across month and year boundaries.
        for (int i = 0; i < 7; i++) {
            days.add(day.getTimeInMillis());
            labels.add(dayFmt.format(day.getTime()));
            day.add(Calendar.DATE, -1);
        }
        dayList.setAdapter(new ArrayAdapter<>(context, R.layout.live_menu_row, labels));
        // Moving the D-pad over a day loads it. The click handler loads it too, and the same-day
        // guard in loadDay makes the repeat a no-op.
        dayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadDay(days.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dayList.setOnItemClickListener((parent, view, position, id) -> loadDay(days.get(position)));
        programmeList.setOnItemClickListener((parent, view, position, id) -> play(programmes.get(position)));
        // Today is loaded once at construction, before any selection event fires.
        loadDay(days.get(0));
    }

    /** The catch-up player's channel carries no name: the loaded channel list gives it, else the alias stands. */
    private static String channelName(LiveChannelInfo channel) {
        // A channel that already has a display name keeps it. Otherwise the first entry in the
        // loaded channel list with the same id gives the name.
        if (channel.getDname() != null) return channel.getDname();
        for (LiveChannelInfo known : MyApplication.allChannelList) {
            if (known.getId().equals(channel.getId())) return known.getDname();
        }
        return channel.getAlias();
    }

    private void loadDay(final long dayStart) {
        // Skips reloading the day already shown. Repeated selection and click events for one row
        // arrive here.
        if (dayStart == shownDay) return;
        shownDay = dayStart;
        // Clears and redraws first, so the previous day's rows cannot be picked while the new day
        // loads.
        programmes.clear();
        showProgrammes();
        // The day is sent as a yyyyMMdd string in the default time zone.
        EpgDataLoader.loadDay(channel, new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(dayStart)),
                items -> mainHandler.post(() -> {
                    // Throws away a result that arrives after the user has moved to another day.
                    if (dayStart != shownDay) return;
                    programmes.addAll(items);
                    showProgrammes();
                }));
    }

    /** Past programmes can be picked; the others are shown dimmed. */
    private void showProgrammes() {
        // Taken once per rebuild, so the replay marks and the enabled states agree for every row.
        final long now = System.currentTimeMillis();
        SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        for (EpgItem item : programmes) {
            String row = context.getString(R.string.live_epg_row, timeFmt.format(new Date(item.getStartTime())), item.getTitle());
            // A programme whose end is at or before now gets the replay suffix.
            rows.add(item.getEndTime() <= now ? row + "  " + context.getString(R.string.live_epg_replay) : row);
        }
        programmeList.setAdapter(new ArrayAdapter<String>(context, R.layout.live_menu_row, rows) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return programmes.get(position).getEndTime() <= now;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Dims rows that cannot be picked. Alpha is set on every call because views are
                // reused.
                view.setAlpha(isEnabled(position) ? 1f : 0.5f);
                return view;
            }
        });
    }

    private void play(EpgItem item) {
        // The bean carries the channel's identity and the programme's start time, but no end time.
        PlayBackBean bean = new PlayBackBean();
        bean.setStartTime(item.getStartTime());
        bean.setClassifyId(channel.getClassifyId());
        bean.setAlias(channel.getAlias());
        bean.setId(channel.getId());
        bean.setEpgurl(channel.getEpgurl());
        // Both players receive the same "playback" extra.
        Intent intent = new Intent(context, playbackHost ? PlayBackActivity.class : FullScreenPlayerActivity.class);
        intent.putExtra("playback", bean);
        context.startActivity(intent);
        // Closes the dialog after the activity is started, so it does not stay above the player.
        dismiss();
    }
}
