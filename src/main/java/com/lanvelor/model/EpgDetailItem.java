/*
 * Holds the chosen programme's title, start time and channel. The title has only a setter, so it
 * is written but cannot be read back through this class.
 */
package com.lanvelor.model;

/** A past programme picked for catch-up play. */
public class EpgDetailItem {
    private String title;
    private long startTime;
    private LiveChannelInfo channelInfo;

    public void setTitle(String title) { this.title = title; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public LiveChannelInfo getChannelInfo() { return channelInfo; }
    public void setChannelInfo(LiveChannelInfo channelInfo) { this.channelInfo = channelInfo; }
}
