// Stand-in for a modified ExoPlayer 2.9 (not served): told by the player which track groups each
// renderer can take once the media is opened.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    /** rendererTypes[i] is the C.TRACK_TYPE_* of renderer i, rendererTrackGroups[i] its groups. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups);
}
