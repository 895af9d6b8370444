/*
 * Keeps at most one pending main-thread reminder per programme, in a static map shared by
 * isSubscribed and toggle. toggle either cancels an existing reminder or schedules a new one. When
 * a reminder fires, it removes its own key before posting, so isSubscribed turns false once it has
 * run.
 */
package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.SubscribeInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/** Programme reminders of the app: at a subscribed programme's start, posts "action_show_subscribe_dialog". */
public class SubscribeManager {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> reminders = new HashMap<>();

    /**
     * Channel 7 starting at 1000 ms gives "7@1000"; only an equal channel id and start time count
     * as the same programme.
     */
    private static String key(SubscribeInfo info) {
        return info.getChannelInfo().getId() + "@" + info.getStartTime();
    }

    public static boolean isSubscribed(SubscribeInfo info) {
        return reminders.containsKey(key(info));
    }

    /** Subscribes a future programme, or cancels its reminder if it has one. */
    public static void toggle(SubscribeInfo info) {
        String key = key(info);
        Runnable old = reminders.remove(key);
        if (old != null) {
            handler.removeCallbacks(old);
            return;
        }
        Runnable fire = () -> {
            reminders.remove(key);
            EventBus.getDefault().post(new EventBusEvent("action_show_subscribe_dialog", info));
        };
        reminders.put(key, fire);
        // A negative delay is clamped to 0, so a programme that has already started fires on the
        // next main-loop turn.
        handler.postDelayed(fire, Math.max(0, info.getStartTime() - System.currentTimeMillis()));
    }
}
