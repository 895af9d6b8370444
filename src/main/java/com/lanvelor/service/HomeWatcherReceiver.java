package com.lanvelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvelor.util.CacheManager;
import com.lanvelor.util.SessionManager;

/**
 * Registered by every activity for ACTION_CLOSE_SYSTEM_DIALOGS. On the home key the app leaves
 * the screen, so the live and the catch-up player pause.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            SessionManager.getInstance().pause();
            CacheManager.getInstance().pause();
        }
    }
}
