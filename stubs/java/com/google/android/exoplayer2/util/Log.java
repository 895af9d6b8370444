// Stand-in for a modified ExoPlayer 2.9 (not served): logging wrapper.
package com.google.android.exoplayer2.util;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
