/*
 * Carries one live channel's ids, names, catch-up address, flags and stream URL, and can be copied
 * two ways. clone gives a shallow field-by-field copy. The Parcelable pair writes and reads every
 * field so the object can pass between Android components. The parcel constructor and
 * writeToParcel must list the fields in the same order and with the same types.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One live channel, built from ChannelInfoResp and a category id. */
public class LiveChannelInfo implements Cloneable, Parcelable {
    private String id;
    private String dname;
    private String alias;
    private String seq;
    private int classifyId;
    private int pbid;
    private String ico;
    private String epgurl;
    private String hd;
    private String note;
    private int type;
    private String url;

    public LiveChannelInfo() {}

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDname() { return dname; }
    public void setDname(String dname) { this.dname = dname; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
    public int getClassifyId() { return classifyId; }
    public void setClassifyId(int classifyId) { this.classifyId = classifyId; }
    public int getPbid() { return pbid; }
    public void setPbid(int pbid) { this.pbid = pbid; }
    public String getIco() { return ico; }
    public void setIco(String ico) { this.ico = ico; }
    public String getEpgurl() { return epgurl; }
    public void setEpgurl(String epgurl) { this.epgurl = epgurl; }
    public String getHd() { return hd; }
    public void setHd(String hd) { this.hd = hd; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    /**
     * Returns the same field as getUrl; the two are interchangeable.
     */
    public String getStringUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public LiveChannelInfo clone() throws CloneNotSupportedException {
        return (LiveChannelInfo) super.clone();
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must go at the
     * same position in both methods, or every later value is read into the wrong field.
     */
    protected LiveChannelInfo(Parcel in) {
        id = in.readString();
        dname = in.readString();
        alias = in.readString();
        seq = in.readString();
        classifyId = in.readInt();
        pbid = in.readInt();
        ico = in.readString();
        epgurl = in.readString();
        hd = in.readString();
        note = in.readString();
        type = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(dname);
        dest.writeString(alias);
        dest.writeString(seq);
        dest.writeInt(classifyId);
        dest.writeInt(pbid);
        dest.writeString(ico);
        dest.writeString(epgurl);
        dest.writeString(hd);
        dest.writeString(note);
        dest.writeInt(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * The Parcelable mechanism finds this public static final CREATOR by name to rebuild instances
     * and arrays of them.
     */
    public static final Creator<LiveChannelInfo> CREATOR = new Creator<LiveChannelInfo>() {
        @Override public LiveChannelInfo createFromParcel(Parcel in) { return new LiveChannelInfo(in); }
        @Override public LiveChannelInfo[] newArray(int size) { return new LiveChannelInfo[size]; }
    };
}
