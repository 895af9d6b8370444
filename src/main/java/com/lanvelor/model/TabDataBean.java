package com.lanvelor.model;

/** A home tab: its label and content-provider id. */
public class TabDataBean {
    private String name;
    private int cpId;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCpId() { return cpId; }
    public void setCpId(int cpId) { this.cpId = cpId; }
}
