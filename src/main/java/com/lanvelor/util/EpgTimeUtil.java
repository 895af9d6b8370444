package com.lanvelor.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * EPG times. A day file lists programmes as "HH:mm-HH:mm" in the channel's zone; they are turned
 * into "yyyy-MM-dd HH:mm-yyyy-MM-dd HH:mm" in the device zone, the form EpgItem reads.
 * The guide of classify id 124 (served from the alternate EPG base) is in China's zone; every
 * other channel's guide is in the device zone.
 */
public class EpgTimeUtil {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("H:mm");
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Now in the device zone, "HH:mm". */
    public static String currentTime() {
        return java.time.Instant.ofEpochMilli(System.currentTimeMillis()).atZone(localZone()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    public static ZoneId localZone() {
        return ZoneId.systemDefault();
    }

    public static ZoneId channelZone(String alias, String classifyId) {
        return "124".equals(classifyId) ? ZoneId.of("Asia/Shanghai") : localZone();
    }

    /** The same instant written in another zone, in the same format. */
    public static String convertZone(String dateTime, DateTimeFormatter fmt, ZoneId from, ZoneId to) {
        return LocalDateTime.parse(dateTime, fmt).atZone(from).withZoneSameInstant(to).format(fmt);
    }

    /**
     * One programme's "HH:mm-HH:mm" on epgDate (yyyyMMdd, channel zone) as local start and end.
     * An end not after the start is on the next day. A time in another form is returned unchanged.
     */
    public static String convertEpgTime(String epgDate, String time, ZoneId localZone, String alias, String classifyId) {
        try {
            String[] parts = time.trim().split("-");
            LocalDate day = LocalDate.parse(epgDate, DAY);
            LocalDateTime start = day.atTime(LocalTime.parse(parts[0].trim(), HM));
            LocalDateTime end = day.atTime(LocalTime.parse(parts[1].trim(), HM));
            if (!end.isAfter(start)) end = end.plusDays(1);
            ZoneId zone = channelZone(alias, classifyId);
            return start.atZone(zone).withZoneSameInstant(localZone).format(OUT) + "-"
                    + end.atZone(zone).withZoneSameInstant(localZone).format(OUT);
        } catch (RuntimeException e) {
            return time;
        }
    }
}
