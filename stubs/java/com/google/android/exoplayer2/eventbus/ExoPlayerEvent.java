// Stand-in for a modified ExoPlayer 2.9 (not served): posted on EventBus by the controller's buttons
// ("play_back", "play_more", "report_issue").
package com.google.android.exoplayer2.eventbus;

public class ExoPlayerEvent {

    public final String event;

    public ExoPlayerEvent(String event) {
        this.event = event;
    }
}
