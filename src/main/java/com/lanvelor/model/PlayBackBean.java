/*
 * Carries a catch-up request between screens as a Parcelable: a start time, category id, channel
 * alias, channel id and EPG address. Plain getters and setters are there for building it and
 * reading it back.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A catch-up request from the live player to the catch-up player. */
public class PlayBackBean implements Parcelable {
    private long startTime;
    private int classifyId;
    private String alias;
    private String id;
    private String epgurl;

    public PlayBackBean() {}

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public int getClassifyId() { return classifyId; }
    public void setClassifyId(int classifyId) { this.classifyId = classifyId; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEpgurl() { return epgurl; }
    public void setEpgurl(String epgurl) { this.epgurl = epgurl; }

    /**
     * The long startTime comes first, then the int classifyId, then three strings, matching
     * writeToParcel. readLong and readInt must pair with writeLong and writeInt, or the bytes are
     * misread.
     */
    protected PlayBackBean(Parcel in) {
        startTime = in.readLong();
        classifyId = in.readInt();
        alias = in.readString();
        id = in.readString();
        epgurl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeInt(classifyId);
        dest.writeString(alias);
        dest.writeString(id);
        dest.writeString(epgurl);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<PlayBackBean> CREATOR = new Creator<PlayBackBean>() {
        @Override public PlayBackBean createFromParcel(Parcel in) { return new PlayBackBean(in); }
        @Override public PlayBackBean[] newArray(int size) { return new PlayBackBean[size]; }
    };
}
