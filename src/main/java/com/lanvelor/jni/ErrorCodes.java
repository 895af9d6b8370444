package com.lanvelor.jni;

import android.content.Context;

import com.lanvelor.R;

/** Code-to-text table and the server host table that VideoApi reads. */
public class ErrorCodes {
    private static final String SETTING = System.getProperty("actiontv.server", "127.0.0.1:8080");

    /** Server hosts (host:port), from the setting before ';'. */
    public static String[] domains = hosts(0);
    /** Spare hosts, from the setting after ';' (none if absent). */
    public static String[] spareIps = hosts(1);
    /** The host the client talks to: the first server host until MainActivity picks one. */
    public static String currentHost = domains.length > 0 ? domains[0] : null;

    private static String[] hosts(int part) {
        String[] parts = SETTING.split(";", -1);
        if (part >= parts.length || parts[part].trim().isEmpty()) return new String[0];
        return parts[part].trim().split("\\s*,\\s*");
    }

    public static String getMessage(Context context, int code) {
        switch (code) {
            case 10: return context.getString(R.string.error_10);
            case 101: return context.getString(R.string.error_101);
            case 107: return context.getString(R.string.error_107);
            case 202: return context.getString(R.string.error_202);
            case 206: return context.getString(R.string.error_206);
            case 232: return context.getString(R.string.view_not_connect);
            case 303: return context.getString(R.string.error_303);
            case 50: case 105: case 106: case 203: case 204: case 205: case 207: case 208: case 209:
            case 210: case 211: case 212: case 213: case 215: case 216: case 217: case 221: case 225:
            case 226: case 231: case 1012:
                return context.getString(R.string.error_login, code);
            default: return context.getString(R.string.error_other, code);
        }
    }

    public static String getErrorMessage(Context context, int code) {
        return getMessage(context, code);
    }
}
