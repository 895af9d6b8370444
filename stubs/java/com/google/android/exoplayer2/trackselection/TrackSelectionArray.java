// Stand-in for a modified ExoPlayer 2.9 (not served): the selections per renderer. No track is
// decoded, so none is held.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
