package com.lanvelor.model;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One EPG programme. After the zone conversion, time reads "yyyy-MM-dd HH:mm-yyyy-MM-dd HH:mm"
 * (seconds optional) in the device zone; start and end are read from it.
 */
public class EpgItem {
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T](\\d{1,2}):(\\d{2})(?::(\\d{2}))?");
    private String title;
    private String time;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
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
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(num(m, 1), num(m, 2) - 1, num(m, 3), num(m, 4), num(m, 5), m.group(6) == null ? 0 : num(m, 6));
        return c.getTimeInMillis();
    }

    private static int num(Matcher m, int group) { return Integer.parseInt(m.group(group)); }
}
