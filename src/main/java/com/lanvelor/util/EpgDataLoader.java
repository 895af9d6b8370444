package com.lanvelor.util;

import com.google.gson.Gson;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Fetches a channel's EPG day files for the catch-up bar and the programme menus. */
public class EpgDataLoader {

    /** Gets the programmes with device-zone times, on the loader's thread; none when no day file is found. */
    public interface Callback {
        void onLoaded(List<EpgItem> programs);
    }

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");

    /**
     * key is "alias--id--classifyIdN", endTime "yyyyMMdd HH:mm" on the device clock. The day files
     * (named by the channel's zone) that cover that day from 00:00 to endTime are fetched.
     */
    public static void load(String key, String endTime, final Callback callback) {
        String[] parts = key.split("--");
        final String alias = parts[0];
        final String classifyId = parts[2].substring("classifyId".length());
        ZoneId zone = EpgTimeUtil.channelZone(alias, classifyId);
        final Set<String> days = new LinkedHashSet<>();
        for (String time : new String[]{endTime.substring(0, 8) + " 00:00", endTime}) {
            days.add(EpgTimeUtil.convertZone(time, DATE_TIME, EpgTimeUtil.localZone(), zone).substring(0, 8));
        }
        final String base = "124".equals(classifyId) ? AppConstants.alternateEpgBaseUrl : AppConstants.epgBaseUrl;
        new Thread(() -> {
            List<EpgItem> programs = new ArrayList<>();
            for (String day : days) {
                EpgInfo info = fetch(base + alias + "/" + day + ".json");
                if (info == null || info.getEpgList() == null) continue;
                for (EpgItem item : info.getEpgList()) {
                    item.setTime(EpgTimeUtil.convertEpgTime(day, item.getTime(), EpgTimeUtil.localZone(), alias, classifyId));
                    programs.add(item);
                }
            }
            callback.onLoaded(programs);
        }, "epg-loader").start();
    }

    /** The programmes of the channel that start on the day (yyyyMMdd, device clock). */
    public static void loadDay(LiveChannelInfo channel, String day, final Callback callback) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        load(channel.getAlias() + "--" + channel.getId() + "--classifyId" + channel.getClassifyId(), day + " 23:59", items -> {
            List<EpgItem> programs = new ArrayList<>();
            for (EpgItem item : items) {
                if (day.equals(format.format(new Date(item.getStartTime())))) programs.add(item);
            }
            callback.onLoaded(programs);
        });
    }

    private static EpgInfo fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try {
                if (connection.getResponseCode() != 200) return null;
                return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), EpgInfo.class);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
