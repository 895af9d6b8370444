// Stand-in for a modified ExoPlayer 2.9 (not served): the controller: the time and the buttons back / play-pause /
// more / report (ExoPlayerEvent on EventBus); hides after the timeout while playing. Fork members:
// setHandSetTimeing / handUpdateTime (time set by hand), public isPlaying().
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.lanvelor.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class PlayerControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateAction = this::updateProgress;
    /**
     * Hides only while playing, so a paused controller stays up. ExoPlayer's controller hides on
     * timeout whatever the playback state.
     */
    private final Runnable hideAction = () -> {
        if (isPlaying()) hide();
    };
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateProgress();
            if (isVisible()) restartHideTimer();
        }
    };
    private final TextView timeText;
    private final Button backButton;
    private final Button playButton;

    private Player player;
    private PlaybackPreparer playbackPreparer;
    private VisibilityListener visibilityListener;
    private int showTimeoutMs = 5000;
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;
    private boolean handSetTiming;
    private long handTimeMs;

    /**
     * Builds in code only a time line and four buttons, with no seek bar. ExoPlayer's controller
     * inflates a layout with a time bar and previous, rewind, play, pause, fast-forward and next
     * buttons.
     */
    public PlayerControlView(Context context) {
        super(context);
        setVisibility(GONE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xB0000000);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(20);
        bar.addView(timeText);
        LinearLayout buttons = new LinearLayout(context);
        backButton = button(buttons, R.string.exo_back, "play_back");
        playButton = button(buttons, R.string.exo_pause, null);
        button(buttons, R.string.exo_more, "play_more");
        button(buttons, R.string.exo_report, "report_issue");
        bar.addView(buttons);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** A button posting the event, or (event null) the play/pause button. */
    private Button button(LinearLayout row, int textId, String event) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setTextSize(20);
        button.setOnClickListener(v -> {
            if (event != null) EventBus.getDefault().post(new ExoPlayerEvent(event));
            else togglePlay();
            show();
        });
        row.addView(button);
        return button;
    }

    /**
     * This setter, the setters below, isVisible, show and hide are package-private here, so they
     * are reached through PlayerView. ExoPlayer makes them public.
     */
    void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        updateProgress();
    }

    void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    /** While true the shown time is the one given to handUpdateTime, not the player's. */
    public void setHandSetTimeing(boolean handSetTiming) {
        this.handSetTiming = handSetTiming;
        updateProgress();
    }

    public void handUpdateTime(long timeMs) {
        handTimeMs = timeMs;
        updateProgress();
    }

    public boolean isPlaying() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(VISIBLE);
            updateProgress();
        }
        restartHideTimer();
    }

    void hide() {
        if (!isVisible()) return;
        setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(GONE);
        handler.removeCallbacks(updateAction);
        handler.removeCallbacks(hideAction);
    }

    private void restartHideTimer() {
        handler.removeCallbacks(hideAction);
        if (showTimeoutMs > 0) handler.postDelayed(hideAction, showTimeoutMs);
    }

    /**
     * Remote keys. A focused button takes them, LEFT/RIGHT move between the buttons; with no
     * button focused: LEFT/RIGHT seek, OK plays/pauses, UP focuses the buttons.
     */
    boolean dispatchControlKey(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        View focused = findFocus();
        if (focused != null) {
            ViewGroup row = (ViewGroup) focused.getParent();
            int step = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
            if (step == 0) return focused.dispatchKeyEvent(event);
            int next = row.indexOfChild(focused) + step;
            if (down && next >= 0 && next < row.getChildCount()) row.getChildAt(next).requestFocus();
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (down) seekBy(-rewindMs);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (down) seekBy(fastForwardMs);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (down && event.getRepeatCount() == 0) togglePlay();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (down) {
                    show();
                    backButton.requestFocus();
                }
                return true;
            default:
                return false;
        }
    }

    private void seekBy(long deltaMs) {
        long position = player.getCurrentPosition() + deltaMs;
        long duration = player.getDuration();
        player.seekTo(Math.max(0, duration == C.TIME_UNSET ? position : Math.min(position, duration)));
        updateProgress();
    }

    private void togglePlay() {
        if (player == null) return;
        boolean play = !isPlaying();
        if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
            playbackPreparer.preparePlayback();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(play);
        updateProgress();
    }

    private void updateProgress() {
        handler.removeCallbacks(updateAction);
        if (player == null || !isVisible()) return;
        long duration = player.getDuration();
        long position = handSetTiming ? handTimeMs : player.getCurrentPosition();
        timeText.setText(formatTime(position) + " / " + (duration == C.TIME_UNSET ? "--:--" : formatTime(duration)));
        playButton.setText(isPlaying() ? R.string.exo_pause : R.string.exo_play);
        // Refreshes every second while visible, in any playback state. ExoPlayer's controller
        // times the next refresh to the playback position and stops refreshing once idle or ended.
        handler.postDelayed(updateAction, 1000);
    }

    private static String formatTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
