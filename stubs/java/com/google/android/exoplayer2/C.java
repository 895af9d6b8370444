// Stand-in for a modified ExoPlayer 2.9 (not served): constants.
package com.google.android.exoplayer2;

public final class C {

    /** Unknown or unset time (e.g. the duration of a live stream). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Kind of stream returned by Util.inferContentType (TYPE_*). */
    public @interface ContentType {
    }

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    private C() {
    }
}
