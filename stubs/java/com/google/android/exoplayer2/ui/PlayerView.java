// Stand-in for a modified ExoPlayer 2.9 (not served): video frame (R.id.exo_content_frame, black), SubtitleView and
// controller. It takes no focus; keys given to it show the controller and seek, play/pause or work
// its buttons, others pass on. Fork members: getController(), public maybeShowController(boolean).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.lanvelor.R;

public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final SubtitleView subtitleView;
    private final PlayerControlView controller;
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        // Builds its views in code, with no video surface, shutter or artwork view. ExoPlayer's
        // PlayerView inflates a layout holding them.
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setId(R.id.exo_content_frame);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        subtitleView = new SubtitleView(context);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        subtitleParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        addView(subtitleView, subtitleParams);
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public PlayerControlView getController() {
        return controller;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        controller.setPlaybackPreparer(playbackPreparer);
    }

    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    public void setControllerShowTimeoutMs(int showTimeoutMs) {
        controller.setShowTimeoutMs(showTimeoutMs);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    public void hideController() {
        controller.hide();
    }

    /** Shows the controller when there is a player; forced, it also restarts the hide timeout. */
    public void maybeShowController(boolean isForced) {
        if (player != null && (isForced || !controller.isVisible())) controller.show();
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go straight to the controller even while it is hidden. ExoPlayer's PlayerView
        // spends a D-pad key on just showing a hidden controller.
        if (player == null) return super.dispatchKeyEvent(event);
        boolean used = controller.dispatchControlKey(event) || super.dispatchKeyEvent(event);
        if (used) controller.show();
        return used;
    }
}
