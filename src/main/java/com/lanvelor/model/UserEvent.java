package com.lanvelor.model;

/** EventBus event: log in with these credentials. */
public class UserEvent {
    public String name;
    public String passwd;

    public UserEvent(String name, String passwd) {
        this.name = name;
        this.passwd = passwd;
    }
}
