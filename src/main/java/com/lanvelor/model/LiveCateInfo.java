/*
 * Carries one live category's id, sort position, display name and password through plain getters
 * and setters.
 */
package com.lanvelor.model;

/** A live category as the app lists it. */
public class LiveCateInfo {
    private int cateid;
    private int seq;
    private String classify;
    private String classify_cn;
    private String pwd;

    public int getCateid() { return cateid; }
    public void setCateid(int cateid) { this.cateid = cateid; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public String getClassify() { return classify; }
    public void setClassify(String classify) { this.classify = classify; }
    /**
     * classify_cn has a setter but no getter; getClassify returns classify, not this value.
     */
    public void setClassify_cn(String classify_cn) { this.classify_cn = classify_cn; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
}
