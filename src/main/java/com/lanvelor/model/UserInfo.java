package com.lanvelor.model;

/** The logged-in user's profile (also an EventBus event). */
public class UserInfo {
    private String username;
    private int vdays;

    public String getUsername() { return username; }
    public int getVdays() { return vdays; }
}
