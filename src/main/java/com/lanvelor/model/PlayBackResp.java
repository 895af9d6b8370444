package com.lanvelor.model;

/** Reply to a playback-address request. */
public class PlayBackResp {
    private int ret_code;
    private PlayBackInfo data;

    public int getRet_code() { return ret_code; }
    public PlayBackInfo getData() { return data; }
}
