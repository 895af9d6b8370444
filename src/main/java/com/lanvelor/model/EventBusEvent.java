package com.lanvelor.model;

/** EventBus event of the live player: an action name and its payload. */
public class EventBusEvent {
    public String eventAction;
    public Object eventModel1;

    public EventBusEvent(String eventAction, Object eventModel1) {
        this.eventAction = eventAction;
        this.eventModel1 = eventModel1;
    }
}
