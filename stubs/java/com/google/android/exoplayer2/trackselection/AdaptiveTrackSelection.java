// Stand-in for a modified ExoPlayer 2.9 (not served): bitrate-adaptive selection. Nothing is
// streamed segment by segment here, so there is nothing to adapt.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }
}
