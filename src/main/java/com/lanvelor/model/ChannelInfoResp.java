/*
 * Read-only apart from seq: every field has a getter, and seq alone has a setter, so it is the
 * only value code may change after the record is built.
 */
package com.lanvelor.model;

/** A channel record of the channel list reply (data.tv_info). */
public class ChannelInfoResp {
    private String id;
    private String dname;
    private String alias;
    private int pbid;
    /**
     * A String, unlike the int fields, so it must be converted before any numeric sort or
     * comparison.
     */
    private String seq;
    private String icon;
    private String epgurl;
    private int hd;
    private int classifyId;
    private String note;
    private int type;
    private String url;

    public String getId() { return id; }
    public String getDname() { return dname; }
    public String getAlias() { return alias; }
    public int getPbid() { return pbid; }
    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
    public String getIcon() { return icon; }
    public String getEpgurl() { return epgurl; }
    public int getHd() { return hd; }
    public int getClassifyId() { return classifyId; }
    public String getNote() { return note; }
    public int getType() { return type; }
    public String getUrl() { return url; }
}
