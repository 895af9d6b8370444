/*
 * A mutable history record with a getter and setter for nearly every field. score has only a
 * setter, so it can be stored but not read back through this class. Nothing is validated, so each
 * value is kept exactly as the caller sets it.
 */
package com.lanvelor.model;

/** A watch-history record: the title, the episode and the position in seconds. */
public class DramaHistory {
    private String dramaid;
    private String dramaname;
    private int videotype;
    private int season;
    /**
     * The episode number; with season and dramaid it identifies which episode the record refers
     * to.
     */
    private int num;
    /**
     * In whole seconds, so a millisecond position must be divided by 1000 before it is stored,
     * e.g. 90500 ms becomes 90.
     */
    private int seek;
    /**
     * Write-only here: no getter exists, so code needing the score must keep it elsewhere.
     */
    private float score;
    private String rtval;
    /**
     * The audio, track and subtitle choices are plain strings with no fixed set of values enforced
     * here.
     */
    private String dolby;
    private String mtrack;
    private String msub;
    private String resolution;
    private String image;
    /**
     * Kept as free text; this class neither parses nor checks its format.
     */
    private String date;

    public String getDramaid() { return dramaid; }
    public void setDramaid(String dramaid) { this.dramaid = dramaid; }
    public String getDramaname() { return dramaname; }
    public void setDramaname(String dramaname) { this.dramaname = dramaname; }
    public int getVideotype() { return videotype; }
    public void setVideotype(int videotype) { this.videotype = videotype; }
    public int getSeason() { return season; }
    public void setSeason(int season) { this.season = season; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public int getSeek() { return seek; }
    public void setSeek(int seek) { this.seek = seek; }
    public void setScore(float score) { this.score = score; }
    public String getRtval() { return rtval; }
    public void setRtval(String rtval) { this.rtval = rtval; }
    public String getDolby() { return dolby; }
    public void setDolby(String dolby) { this.dolby = dolby; }
    public String getMtrack() { return mtrack; }
    public void setMtrack(String mtrack) { this.mtrack = mtrack; }
    public String getMsub() { return msub; }
    public void setMsub(String msub) { this.msub = msub; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
