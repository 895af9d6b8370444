/*
 * Holds a playback request's id, date and time as read-only values; with no setters, they are
 * filled reflectively or stay null and zero.
 */
package com.lanvelor.model;

/** Parameters of a playback-address request. */
public class RequestPlayBackInfo {
    private int pbid;
    private String date;
    private String time;

    public int getPbid() { return pbid; }
    public String getDate() { return date; }
    public String getTime() { return time; }
}
