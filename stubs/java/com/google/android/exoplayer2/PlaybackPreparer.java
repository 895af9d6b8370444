// Stand-in for a modified ExoPlayer 2.9 (not served): asked to prepare again when play is pressed while idle.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
