package com.lanvelor.model;

/** Result of a login call. */
public class UserResp {
    private final int retCode;

    public UserResp(int retCode) { this.retCode = retCode; }

    public int getRet_code() { return retCode; }
}
