// Stand-in for a modified ExoPlayer 2.9 (not served): audio events (nothing is decoded, none are sent).
package com.google.android.exoplayer2.audio;

public interface AudioListener {
    default void onVolumeChanged(float volume) {
    }
}
