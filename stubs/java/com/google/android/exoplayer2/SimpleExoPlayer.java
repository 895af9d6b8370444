// Stand-in for a modified ExoPlayer 2.9 (not served): the engine, no decoding. prepare() opens the media on a
// loader thread (BUFFERING, then READY or a source error), which then reloads a live playlist while the load
// is current (a source error when that fails or the playlist is stuck; stop, release or a new prepare ends its
// wait); the position follows the clock times the speed while READY and playing; ENDED at the duration.
// Listeners run on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final int[] rendererTypes;
    private final TrackSelector trackSelector;
    private final Runnable endCheck = this::checkEnded;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1f;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;   // the position at clockStartMs
    private long clockStartMs;
    private volatile int loadId; // results of a replaced or stopped load are dropped
    private Thread loader;       // the current load's thread; interrupted when the load ends, so it reloads no more

    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        rendererTypes = renderersFactory.getRendererTypes();
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    /** resetState: nothing of the previous source is kept in any case. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int id = endLoad();
        setState(STATE_BUFFERING);
        durationMs = C.TIME_UNSET;
        if (resetPosition) seekTo(0);
        loader = new Thread(() -> {
            List<TrackGroup> groups = new ArrayList<>();
            try {
                long duration = mediaSource.open(groups);
                handler.post(() -> onPrepared(id, duration, groups));
                while (id == loadId && mediaSource.reload()) {
                    // the source waits for the playlist's next update
                }
            } catch (IOException e) {
                handler.post(() -> onError(id, ExoPlaybackException.createForSource(e)));
            } catch (RuntimeException e) {
                handler.post(() -> onError(id, ExoPlaybackException.createForUnexpected(e)));
            }
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onPrepared(int id, long duration, List<TrackGroup> groups) {
        if (id != loadId) return;
        durationMs = duration;
        TrackGroupArray[] rendererGroups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < rendererTypes.length; i++) {
            List<TrackGroup> own = new ArrayList<>();
            for (TrackGroup group : groups) {
                if (trackType(group.getFormat(0).sampleMimeType) == rendererTypes[i]) own.add(group);
            }
            rendererGroups[i] = new TrackGroupArray(own.toArray(new TrackGroup[0]));
        }
        TrackSelectionArray selections = trackSelector.selectTracks(rendererTypes, rendererGroups);
        TrackGroupArray all = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        for (EventListener listener : listeners) listener.onTracksChanged(all, selections);
        setState(STATE_READY);
    }

    private void onError(int id, ExoPlaybackException error) {
        if (id != loadId) return;
        setState(STATE_IDLE);
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerError(error);
        });
    }

    private static int trackType(String mimeType) {
        if (mimeType == null) return -1;
        if (mimeType.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
        if (mimeType.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
        return mimeType.startsWith("text/") ? C.TRACK_TYPE_TEXT : -1;
    }

    private void setState(int newState) {
        if (state == newState) return;
        rebase();
        state = newState;
        stateChanged();
    }

    /** Reports the state on the main looper and plans the end check. */
    private void stateChanged() {
        boolean ready = playWhenReady;
        int reported = state;
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(ready, reported);
        });
        scheduleEndCheck();
    }

    private void rebase() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private boolean running() {
        return state == STATE_READY && playWhenReady;
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (running() && durationMs != C.TIME_UNSET) {
            // Rounded up: a 0 ms delay would repeat the check with the clock standing still.
            handler.postDelayed(endCheck, Math.max(0, (long) Math.ceil((durationMs - getCurrentPosition()) / speed)));
        }
    }

    private void checkEnded() {
        if (running() && getCurrentPosition() >= durationMs) setState(STATE_ENDED);
        else scheduleEndCheck();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        rebase();
        this.playWhenReady = playWhenReady;
        stateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationKnown() ? Math.min(positionMs, durationMs) : positionMs);
        clockStartMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && this.positionMs < durationMs) setState(STATE_READY);
        scheduleEndCheck();
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        rebase();
        speed = parameters.speed;
        scheduleEndCheck();
    }

    private int endLoad() {
        if (loader != null) loader.interrupt();
        return ++loadId;
    }

    public void stop() {
        endLoad();
        setState(STATE_IDLE);
    }

    public void release() {
        endLoad();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (running()) position += (long) ((SystemClock.elapsedRealtime() - clockStartMs) * speed);
        return durationKnown() ? Math.min(position, durationMs) : position;
    }

    /** The duration is the media's own only once READY (before, a new source is opening). */
    private boolean durationKnown() {
        return state >= STATE_READY && durationMs != C.TIME_UNSET;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Once READY the whole media counts as loaded (live: up to the position). */
    public long getBufferedPosition() {
        return durationKnown() ? durationMs : getCurrentPosition();
    }

    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    public long getTotalBufferedDuration() {
        return getBufferedPosition() - getCurrentPosition();
    }
}
