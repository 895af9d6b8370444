/*
 * Collects the fields of a time-shift request through setters. Only startTime has a getter, so the
 * other values leave the object only reflectively.
 */
package com.lanvelor.model;

/** Time-shift / catch-up request payload; the field names are its JSON keys. */
public class PlayInfo {
    private String pkgName;
    private String mac;
    private int vcode;
    private String channelId;
    private String timeZone;
    private long startTime;
    private long reqTime;

    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public void setMac(String mac) { this.mac = mac; }
    public void setVcode(int vcode) { this.vcode = vcode; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    /**
     * The only getter in the class, so callers can read back the requested start after building
     * the request.
     */
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setReqTime(long reqTime) { this.reqTime = reqTime; }
}
