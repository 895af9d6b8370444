package com.zalmemex.engine;

/**
 * Listener type that CoreV4 and CoreV6 hand to their native side. No Java code calls a member
 * of it, so it declares none.
 */
public interface TVListener {
}
