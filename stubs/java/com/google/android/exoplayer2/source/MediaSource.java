// Stand-in for a modified ExoPlayer 2.9 (not served): media the player can open.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.List;

public interface MediaSource {
    /**
     * Opens the media (blocking; the player calls it on its loader thread), adds the track groups it
     * finds and returns the duration in ms (C.TIME_UNSET when live or unknown).
     */
    long open(List<TrackGroup> trackGroups) throws IOException;

    /** Waits for and reloads a live playlist (loader thread); false when there is nothing to reload. */
    default boolean reload() throws IOException {
        return false;
    }
}
