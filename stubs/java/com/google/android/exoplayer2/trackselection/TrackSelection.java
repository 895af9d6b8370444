// Stand-in for a modified ExoPlayer 2.9 (not served): a choice of tracks in one group.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
