package com.lanvelor.util;

import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.lanvelor.application.MyApplication;

/** Device and key-repeat checks. */
public class ClickUtil {
    private static final long FAST_CLICK_MS = 300;
    private static long lastClick;

    /** True when called again within FAST_CLICK_MS of the last call (a held D-pad key). */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        return fast;
    }

    public static boolean isTouchDevice() {
        return hasFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /** Whether the device can scan a login QR code (has a camera). */
    public static boolean isAllowed() {
        return hasFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The home root lets its children draw outside it. */
    public static boolean shouldDisableClipping() {
        return true;
    }

    private static boolean hasFeature(String feature) {
        return MyApplication.getInstance().getPackageManager().hasSystemFeature(feature);
    }
}
