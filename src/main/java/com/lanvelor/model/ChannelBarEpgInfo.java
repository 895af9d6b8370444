/*
 * A plain mutable holder in which every field has a getter and setter and nothing is derived or
 * checked, so whoever fills it decides what the bar shows.
 */
package com.lanvelor.model;

/** What the channel bar shows: channel, current and next programme, progress in percent. */
public class ChannelBarEpgInfo {
    private String channelName;
    /**
     * Held as text, not a number, so it is displayed as given, including any leading zeros.
     */
    private String channelOrder;
    private String channelIcon;
    private String startProgram;
    private String nextProgram;
    /**
     * Not clamped here; a value outside 0 to 100 is stored and returned as given.
     */
    private int epgProgress;

    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getChannelOrder() { return channelOrder; }
    public void setChannelOrder(String channelOrder) { this.channelOrder = channelOrder; }
    public String getChannelIcon() { return channelIcon; }
    public void setChannelIcon(String channelIcon) { this.channelIcon = channelIcon; }
    public String getStartProgram() { return startProgram; }
    public void setStartProgram(String startProgram) { this.startProgram = startProgram; }
    public String getNextProgram() { return nextProgram; }
    public void setNextProgram(String nextProgram) { this.nextProgram = nextProgram; }
    public int getEpgProgress() { return epgProgress; }
    public void setEpgProgress(int epgProgress) { this.epgProgress = epgProgress; }
}
