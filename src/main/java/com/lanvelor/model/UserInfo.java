package com.lanvelor.model;

/** The logged-in user's profile (also an EventBus event). */
public class UserInfo {
    private String username;
    private int vdays;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getVdays() { return vdays; }
    public void setVdays(int vdays) { this.vdays = vdays; }
}
