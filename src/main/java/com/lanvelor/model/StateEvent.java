package com.lanvelor.model;

/** EventBus event: a login-state or server error code (232 = signed in elsewhere). */
public class StateEvent {
    public int retCode;

    public StateEvent(int retCode) { this.retCode = retCode; }
}
