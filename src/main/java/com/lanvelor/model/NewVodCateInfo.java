package com.lanvelor.model;

/** A VOD category tile. */
public class NewVodCateInfo {
    private int id;
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }
}
