/*
 * Reads the app's package details and the device's identity, mostly through the application
 * singleton so callers need no Context. When the package can't be found, version lookups fall back
 * to an empty PackageInfo, which gives "" for the name and "0" for the code. The device id prefers
 * ANDROID_ID and falls back to the MAC address.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The app's package, version and device identity. */
public class AppUtil {
    /** The device model, sent as "mtype" with playback requests. */
    public static final String mtype = Build.MODEL;
    /**
     * Produces year-month-day hour:minute:second on a 24-hour clock; the US locale keeps the
     * digits ASCII.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo has a null versionName and versionCode 0, which getVersion and
            // getVersionCode turn into "" and "0".
            return new PackageInfo();
        }
    }

    public static String getVersion(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    public static String getVersionName() {
        return getVersion(MyApplication.getInstance());
    }

    public static String getVersionCode() {
        return String.valueOf(packageInfo(MyApplication.getInstance()).versionCode);
    }

    public static String getAppId() {
        return MyApplication.getInstance().getPackageName();
    }

    public static String getChannelId() {
        return "default";
    }

    public static String getDeviceId() {
        // ANDROID_ID is used when it is set; a null or empty one falls back to the MAC address.
        String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getMacAddress() : id;
    }

    public static String getMacAddress() {
        return MacAddressUtil.getMacAddress();
    }
}
