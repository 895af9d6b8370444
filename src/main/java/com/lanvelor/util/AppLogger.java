/*
 * Sends messages to android.util.Log under one fixed tag through a single shared instance; log is
 * the same as info.
 */
package com.lanvelor.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "app";
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
    }

    public void log(String msg) {
        info(msg);
    }
}
