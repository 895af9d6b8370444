/*
 * Keeps one SimpleExoPlayer in a process-wide singleton, created lazily by init or play. The
 * player is attached to whichever PlayerView setPlayerView last supplied, and the two may come in
 * either order. A private EventListener records the first STATE_READY and forwards every state
 * change and error to the current listener. The firstLoad, stopped and buffered flags are read
 * through getters. init resets all three flags, release drops the player, and clear also forgets
 * the view and listener.
 */
package com.lanvelor.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.lanvelor.application.MyApplication;

/**
 * The catch-up player session: one player bound to the catch-up screen's PlayerView, playing the
 * time-shift URLs it is given (HLS playlists, whatever the URL ends with) and passing states and
 * errors to the listener.
 */
public class CacheManager {

    public interface PlayerListener {
        void onPlayerError(ExoPlaybackException error);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private static final CacheManager INSTANCE = new CacheManager();
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerListener listener;
    /**
     * Stays true until setFirstLoad(false) is called; init and clear set it back.
     */
    private boolean firstLoad = true;
    private boolean stopped;
    /**
     * Becomes true once the player reaches STATE_READY. It stays true through pauses and
     * rebuffering until init or release resets it.
     */
    private boolean buffered;

    private final Player.EventListener events = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Set before forwarding, so a listener reading isBuffered in the same callback already
            // sees READY counted.
            if (playbackState == Player.STATE_READY) buffered = true;
            if (listener != null) listener.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (listener != null) listener.onPlayerError(error);
        }
    };

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** A new session: its first buffering counts as the first load. */
    public void init() {
        // The flags reset on every call, even when a player already exists; only the player
        // creation is skipped.
        firstLoad = true;
        stopped = false;
        buffered = false;
        if (player != null) return;
        Context context = MyApplication.getInstance();
        // EXTENSION_RENDERER_MODE_PREFER puts extension decoders ahead of the platform ones when
        // both are available; the adaptive selector chooses HLS variants by measured bandwidth.
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));
        player.addListener(events);
        // Binds a view that was set before the player existed.
        if (playerView != null) playerView.setPlayer(player);
    }

    public void setPlayerView(PlayerView view, PlayerListener listener) {
        playerView = view;
        this.listener = listener;
        // With no player yet, the view is only stored and gets bound in init.
        if (player != null) view.setPlayer(player);
    }

    public void play(String url) {
        // Without a player, play runs init first, which also resets the three flags.
        if (player == null) init();
        stopped = false;
        DataSource.Factory factory = MyApplication.getInstance().getDataSourceFactory();
        MediaSource source = new HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(url));
        // Passing true for both resetPosition and resetState starts the new URL from its beginning
        // and drops the previous stream's timeline. Every URL is built as an HLS source.
        player.prepare(source, true, true);
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void resume() {
        if (player != null) player.setPlayWhenReady(true);
    }

    /** Stops the stream; the idle state that follows is not a load. */
    public void stopPlay() {
        // stopped is set before player.stop, so by the time the IDLE state reaches the listener,
        // isStopped already reports true.
        stopped = true;
        if (player != null) player.stop();
    }

    public void release() {
        // A released player cannot be reused, so the field is nulled and the next init or play
        // builds a new one.
        if (player != null) player.release();
        player = null;
        buffered = false;
    }

    /** Leaving the app or signing in again: no player, view or listener is kept. */
    public void clear() {
        release();
        playerView = null;
        listener = null;
        firstLoad = true;
        stopped = false;
    }

    public boolean isPlaying() {
        // Only READY with playWhenReady counts as playing; buffering and paused both return false.
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public boolean isBuffered() {
        return buffered;
    }
}
