/*
 * Reads and writes string values in the app's private "settings" preferences file; a missing key
 * reads as the given default, or "" when none is given.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        // The application context is used, so a helper never keeps an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public void putString(String key, String value) {
        // apply saves in the background, but later reads in this process already see the new
        // value.
        prefs.edit().putString(key, value).apply();
    }
}
