package com.lanvelor.model;

/** Result of a login call. */
public class UserResp {
    private int ret_code;

    public UserResp() {}
    public UserResp(int retCode) { this.ret_code = retCode; }

    public int getRet_code() { return ret_code; }
}
