package com.lanvelor.model;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One EPG programme. After the zone conversion (EpgTimeUtil.convertEpgTime), time reads
 * "yyyy-MM-dd HH:mm-yyyy-MM-dd HH:mm" in the device zone; start and end are read from it.
 */
public class EpgItem {
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}");
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private String title;
    private String time;

    public String getTitle() { return title; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public long getStartTime() { return millis(0); }
    public long getEndTime() { return millis(1); }

    // The index-th date-time in time as epoch ms, or 0 when there is none.
    private long millis(int index) {
        if (time == null) return 0;
        Matcher m = DATE_TIME.matcher(time);
        for (int i = 0; i <= index; i++) {
            if (!m.find()) return 0;
        }
        return LocalDateTime.parse(m.group(), FORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
