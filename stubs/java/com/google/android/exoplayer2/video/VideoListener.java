// Stand-in for a modified ExoPlayer 2.9 (not served): video events (nothing is decoded, none are sent).
package com.google.android.exoplayer2.video;

public interface VideoListener {
}
