package com.lanvelor.model;

/** EventBus event without data. */
public class LoginCodeEvent {
}
