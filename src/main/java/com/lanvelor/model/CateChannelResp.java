package com.lanvelor.model;

import java.util.List;

/** A live category of the channel list reply (data.cate_info) with the ids of its channels. */
public class CateChannelResp {
    private String cateid;
    private String classify;
    private String classify_cn;
    private String pwd;
    private int seq;
    private int dflag;
    private List<Item> list;

    public String getCateid() { return cateid; }
    public String getClassify() { return classify; }
    public String getClassify_cn() { return classify_cn; }
    public String getPwd() { return pwd; }
    public int getSeq() { return seq; }
    public int getDflag() { return dflag; }
    public List<Item> getList() { return list; }

    public static class Item {
        private String id;

        public String getId() { return id; }
    }
}
