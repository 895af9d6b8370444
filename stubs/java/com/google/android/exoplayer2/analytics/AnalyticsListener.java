// Stand-in for a modified ExoPlayer 2.9 (not served): analytics listeners get the player's own events.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.Player;

public interface AnalyticsListener extends Player.EventListener {
}
