/*
 * Drives one shared live player: bindPlayer creates it if needed and sets the single listener,
 * playChannel or playUrl fill the source list, and open prepares the source at pathPos. The events
 * listener moves to the next source on error while a live channel plays, and asks for the next URL
 * when a time-shift URL ends. speedTask runs on the main looper once a second from each open until
 * a final error or release. channel, sources and pathPos are shared by all of these and are
 * replaced by every play call.
 */
package com.lanvelor.util;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live player session: one player bound to the live PlayerView. A channel's URL may list
 * several sources separated by '#'; a failing source gives way to the next one (getPathPos is the
 * one in use). A URL the user set for a channel (saveUrl) replaces the channel's own. Every second
 * it reports the download speed (KB/s) and, while ready, the play info: the stream kind (hls, dash,
 * ss, other) and that speed as a bitrate (kbit/s). Error codes read
 * "reason|channel id|source index|source count|cause", the reason being 1000 no source, 1001 source,
 * 1002 renderer, 1003 unexpected error.
 */
public class SessionManager {

    public interface PlayerListener {
        void onNetSpeed(String speed);
        void onRequestPlay();
        void onPlayerError(ExoPlaybackException error);
        void onErrorCode(String code);
        void onMessageCode(int code);
        void onPlayInfo(String info, int bitrate);
        void onIdle();
        void onPlayerStateChanged(boolean playWhenReady, int state);
    }

    private static final SessionManager INSTANCE = new SessionManager();
    /**
     * Indexed by Util.inferContentType, whose results are C.TYPE_DASH 0, TYPE_SS 1, TYPE_HLS 2 and
     * TYPE_OTHER 3.
     */
    private static final String[] KINDS = {"dash", "ss", "hls", "other"};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private PlayerListener listener;
    /** The live channel in play; null while a time-shift URL plays. */
    private LiveChannelInfo channel;
    private List<String> sources = new ArrayList<>();
    /**
     * Index into sources of the one being played; reset to 0 by every play call.
     */
    private int pathPos;
    private String kind;
    /**
     * Received-bytes count at the last tick, the baseline for the next speed figure.
     */
    private long lastRxBytes;

    private final Player.EventListener events = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (listener == null) return;
            listener.onPlayerStateChanged(playWhenReady, state);
            // Besides the raw state, idle is reported, and an ended stream either asks for the
            // next time-shift URL or, for a live channel, sends STREAM_ENDED.
            if (state == Player.STATE_IDLE) listener.onIdle();
            if (state == Player.STATE_ENDED) {
                if (channel == null) listener.onRequestPlay();
                else listener.onMessageCode(PlayerMessages.STREAM_ENDED);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only live channels fail over: with 3 sources, failures move pathPos 0 to 1 to 2, and
            // only the third failure is reported.
            if (channel != null && pathPos + 1 < sources.size()) {
                pathPos++;
                message(PlayerMessages.NEXT_SOURCE);
                open();
                return;
            }
            // Speed reports stop once nothing will play.
            handler.removeCallbacks(speedTask);
            if (listener == null) return;
            listener.onPlayerError(error);
            // ALL_SOURCES_FAILED is sent only when there was more than one source to try.
            if (sources.size() > 1) message(PlayerMessages.ALL_SOURCES_FAILED);
            Throwable cause = error.getCause();
            // ExoPlaybackException types 0, 1 and 2 become 1001 source, 1002 renderer and 1003
            // unexpected, e.g. "1001|42|2|3|IOException".
            errorCode(1001 + error.type, cause == null ? "-" : cause.getClass().getSimpleName());
        }
    };

    private final Runnable speedTask = new Runnable() {
        @Override
        public void run() {
            // Bytes since the last tick in KB, never negative if the counter goes back; 524,288
            // new bytes give 512 KB/s, reported as 4096 kbit/s.
            long rx = rxBytes(), kb = Math.max(0, rx - lastRxBytes) / 1024;
            lastRxBytes = rx;
            if (listener != null) listener.onNetSpeed(String.valueOf(kb));
            if (listener != null && isPlayerReady()) listener.onPlayInfo(kind, (int) kb * 8);
            // Reposts itself, so it repeats each second until removeCallbacks is called.
            handler.postDelayed(this, 1000);
        }
    };

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Creates the player only once; later calls keep the existing one.
        if (player != null) return;
        Context context = MyApplication.getInstance();
        player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));
        player.addListener(events);
    }

    /**
     * Replaces any earlier listener, so only the last bound view gets events.
     */
    public void bindPlayer(PlayerView view, PlayerListener listener) {
        init();
        this.listener = listener;
        view.setPlayer(player);
    }

    public void playChannel(LiveChannelInfo channel) {
        this.channel = channel;
        String saved = savedUrl(channel);
        sources = new ArrayList<>();
        // A saved URL wins over the channel's; "a# #b" gives sources [a, b], and a null URL gives
        // none.
        for (String url : (saved != null ? saved : channel.getUrl() == null ? "" : channel.getUrl()).split("#")) {
            if (!url.trim().isEmpty()) sources.add(url.trim());
        }
        pathPos = 0;
        if (sources.isEmpty()) {
            // Stops the previous stream so it does not play on under the NO_SOURCE message.
            if (player != null) player.stop();
            message(PlayerMessages.NO_SOURCE);
            errorCode(1000, "-");
            return;
        }
        if (saved != null) message(PlayerMessages.USER_URL);
        open();
    }

    /** Plays a time-shift URL; when it ends, the listener is asked for the next one. */
    public void playUrl(String url) {
        channel = null;
        sources = new ArrayList<>();
        sources.add(url);
        pathPos = 0;
        open();
    }

    private void open() {
        // init makes open work even before bindPlayer was called.
        init();
        Uri uri = Uri.parse(sources.get(pathPos));
        DataSource.Factory factory = MyApplication.getInstance().getDataSourceFactory();
        int type = Util.inferContentType(uri, null);
        kind = KINDS[type];
        MediaSource source = type == C.TYPE_HLS ? new HlsMediaSource.Factory(factory).createMediaSource(uri)
                : type == C.TYPE_DASH ? new DashMediaSource.Factory(factory).createMediaSource(uri)
                : new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
        // Resets position and state, so nothing of the previous source carries over.
        player.prepare(source, true, true);
        player.setPlayWhenReady(true);
        // A placeholder text is shown until the first speed tick.
        if (listener != null) listener.onNetSpeed(MyApplication.getInstance().getString(R.string.player_help_str6));
        // Removing the pending task first keeps a single timer running across source switches; the
        // baseline is taken just before it starts.
        handler.removeCallbacks(speedTask);
        lastRxBytes = rxBytes();
        handler.postDelayed(speedTask, 1000);
    }

    private static long rxBytes() {
        // Uses this app's received bytes, or the device total when the per-app count is
        // unsupported and negative.
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        return rx >= 0 ? rx : Math.max(0, TrafficStats.getTotalRxBytes());
    }

    private void message(int code) {
        if (listener != null) listener.onMessageCode(code);
    }

    private void errorCode(int reason, String cause) {
        if (listener != null) {
            // In time-shift mode the channel id part reads "-".
            listener.onErrorCode(reason + "|" + (channel == null ? "-" : channel.getId()) + "|" + pathPos + "|" + sources.size() + "|" + cause);
        }
    }

    private static String savedUrl(LiveChannelInfo channel) {
        // Stored under "player_url_<channel id>"; an empty value means no user URL.
        String url = new PreferenceHelper(MyApplication.getInstance()).getString("player_url_" + channel.getId());
        return TextUtils.isEmpty(url) ? null : url;
    }

    /** Keeps a URL for the live channel in play (empty: back to its own) and plays it. */
    public void saveUrl(String url) {
        // Ignored while a time-shift URL plays, since there is no channel to key the URL by.
        if (channel == null) return;
        // Saving an empty or null URL clears it, so the channel's own URL is used again by the
        // replay below.
        new PreferenceHelper(MyApplication.getInstance()).putString("player_url_" + channel.getId(), url == null ? "" : url.trim());
        playChannel(channel);
    }

    public int getPathPos() {
        return pathPos;
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void resume() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public boolean isPlaying() {
        // True only when the player is ready and set to play, so buffering or paused counts as not
        // playing.
        return isPlayerReady() && player.getPlayWhenReady();
    }

    public boolean isPlayerReady() {
        return player != null && player.getPlaybackState() == Player.STATE_READY;
    }

    public int getExoPlayerState() {
        // Reports idle when no player exists.
        return player == null ? Player.STATE_IDLE : player.getPlaybackState();
    }

    public void release() {
        // The timer stops, the player is dropped and the listener cleared; the next bind or play
        // builds a new player through init.
        handler.removeCallbacks(speedTask);
        if (player != null) player.release();
        player = null;
        listener = null;
        channel = null;
    }

    public void reset() {
        // Same as release.
        release();
    }

    public void clear() {
        // Same as release.
        release();
    }
}
