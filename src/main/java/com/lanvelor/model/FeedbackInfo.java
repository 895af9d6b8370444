package com.lanvelor.model;

/** A feedback reason (id, label) with the user's text; also an EventBus event. */
public class FeedbackInfo {
    private int id;
    private String name;
    private String text;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
