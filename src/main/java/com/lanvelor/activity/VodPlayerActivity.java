package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.actiontv.tv.mo.R;
import com.lanvelor.adapter.CoverAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.DolbyTipDialog;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.CryptoUtil;
import com.lanvelor.util.HttpRequest;
import com.lanvelor.util.LanguageUtil;
import com.lanvelor.util.MacAddressUtil;
import com.lanvelor.util.ScreenUtil;
import com.lanvelor.util.ToastUtil;
import com.lanvelor.view.CoverRecyclerView;
import com.lanvelor.view.EpisodeNumTextView;
import com.lanvelor.view.LoadingView;
import com.lanvelor.view.progress.ProgressBarView;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import core.app.data.DramaHistoryManager;
import core.app.popup.OptionsPopup;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click handling for the back button, an empty PlaybackPreparer, and controller
 * visibility callbacks that keep the thumbnail strip and episode label in step with the ExoPlayer
 * controller.
 */
public class VodPlayerActivity extends BaseActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * Bound to the "ForceTV_Handler" thread that initData starts, so ForceTV calls and both
     * progress polling loops run off the main thread; it stays null until initData runs in
     * onCreate, and every later use assumes it is set.
     */
    private ForceTvHandler forceTvHandler;
    private RelativeLayout loadingLayout;
    private ImageView backButton;
    private LoadingView loadingView;
    /**
     * Replaced in onCreate before any message can reach the background handler, which is the only
     * place its instance methods are called.
     */
    private ForceTV forceTv = null;
    private TextView loadingPercentText;
    private ProgressBarView bufferProgressBar;

    /**
     * Set true in onStop and onDestroy and false again in onResume; both messageHandler and
     * ForceTvHandler drop every message while it is true, so anything posted just before a stop is
     * skipped.
     */
    private boolean destroyed = false;
    private TextView speedText;
    private Context context;

    private DefaultTrackSelector trackSelector;
    private EpisodeNumTextView episodeNumText;
    private CoverRecyclerView coverRecycler;
    private TextView seekTimeText;
    private FrameLayout coverContainer;
    private DataSource.Factory dataSourceFactory;

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private TrackGroupArray currentTrackGroups;
    private PlayerListener playerListener;
    private AnalyticsListener eventLogger;
    /**
     * Set true in initViews and onNewIntent; releasePlayer copies the live player's value back
     * here, so a player rebuilt by initPlayer keeps the play or pause choice of the one it
     * replaces.
     */
    private boolean playWhenReady;
    private NewDramaInfo dramaInfo;
    private DramaDetailBean.VideoInfosDTO currentVideo;

    private CoverAdapter coverAdapter;
    private SeekBar brightnessVolumeSeekBar;
    private LinearLayout gestureOverlay;
    private ImageView gestureIcon;
    /**
     * Comes from the "series_season" extra and may be null; when it holds episodes the options
     * popup gains an episode category, which shifts the meaning of every other category number.
     */
    private List<DramaDetailBean.VideoInfosDTO> episodeList;
    /**
     * Written by the popup's episode choice and recomputed from the ended video at STATE_ENDED
     * before it is advanced by one.
     */
    private int episodeIndex;
    private OptionsPopup optionsPopup;
    /**
     * Zero until the first aspect option is picked; then it holds the content frame's own ratio so
     * positions 0 and 3 can put it back after a 16:9 or 4:3 choice.
     */
    private float originalAspectRatio;
    /**
     * Wall-clock time of the last back press that only showed the hint toast; handleBackPress
     * compares against it.
     */
    long lastBackPressTime;

    /**
     * Codes 10002 to 10004 and MSG_NETWORK_PROGRESS are sent to forceTvHandler and run on the
     * background thread; the rest are handled by messageHandler on the main thread.
     */
    private static final int FORCETV_START = 10002;
    private static final int FORCETV_STOP = 10003;
    private static final int FORCETV_REPORT = 10004;
    private static final int MSG_UPDATE_PROGRESS = 10005;
    private static final int MSG_PLAY_NETWORK_PATH = 10006;
    private static final int MSG_HISTORY = 10009;
    private static final int MSG_SLOW_BUFFER_UPDATE = 10031;
    // Repeats while the loading view is shown for an http source
    private static final int MSG_NETWORK_PROGRESS = 10030;

    /**
     * Posted one second after each D-pad step on the thumbnail strip; every step removes the
     * pending copy first, so a run of presses ends in a single seek.
     */
    private static final int MSG_RECOVER_SEEK = 10020;
    /**
     * Posted four seconds after a strip seek so the controller closes again, but only if playback
     * is running at that time.
     */
    private static final int MSG_HIDE_CONTROLLER = 10021;
    /**
     * Written on the background thread by startForceTvPlayback and read on the main thread by
     * initPlayer, which only runs after MSG_PLAY_NETWORK_PATH has been posted.
     */
    private String playbackUrl;

    /**
     * Passed as the key to CryptoUtil.encrypt for the feedback JSON in submitFeedback.
     */
    private final static String DESKEY = "PLACEHOLDER_KEY!";
    /**
     * Shared by every instance of this activity; the static block sets its policy once and
     * initViews installs it as the process-wide default CookieHandler.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * initData cancels this instance and makes a new one on each create, since a cancelled Timer
     * cannot take new tasks; cancelTimers stops it in onDestroy.
     */
    private Timer loadingHideTimer = new Timer();

    /**
     * Inflates toast_layout for the message and places it at the right edge, shifted 50 px across
     * and 500 px down.
     */
    private void showToast(String msg) {
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.toast_layout, null);
        TextView messageTv = view.findViewById(R.id.message);
        messageTv.setText(msg);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    private void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Shows the overlay first so its polling loop is already running; the player itself is not
     * built here but later on the main thread, after the background thread has chosen playbackUrl.
     */
    private void startPlay() {
        showLoading(true);
        logger.debug("startPlay");
        forceTvHandler.sendEmptyMessage(FORCETV_START);
    }

    /**
     * Runs on the main thread from MSG_PLAY_NETWORK_PATH. The player is created only when none
     * exists, so after releasePlayer a fresh one is built, while after player.stop in the episode
     * picker the same instance is prepared again; the media source is rebuilt from playbackUrl on
     * every call.
     */
    private void initPlayer() {
        if (player == null) {
            // 1. Create a default TrackSelector
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Clearing currentTrackGroups makes onTracksChanged treat the first track set of the
            // new player as new and run its unsupported-track check.
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            currentTrackGroups = null;

            // 2. Create a default ExoPlayer
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            // EXTENSION_RENDERER_MODE_PREFER puts extension renderers ahead of the platform
            // decoders when both can handle a format.
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector);
            player.addListener(playerListener = new PlayerListener());
            player.addAnalyticsListener(eventLogger = new EventLogger(trackSelector));
            player.setPlayWhenReady(playWhenReady);
            // White text with a transparent background and window and no edge; the subtitle view
            // is made visible here and only the options popup hides it again.
            CaptionStyleCompat customCaptionStyle = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
            playerView.getSubtitleView().setStyle(customCaptionStyle);
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // Rewind and fast-forward step 10 s and the controller closes after 5 s without input.
            playerView.setRewindIncrementMs(10000);
            playerView.setFastForwardIncrementMs(10000);
            playerView.setControllerShowTimeoutMs(5000);
        }

        Uri uri = Uri.parse(playbackUrl);
        // Must be assigned before buildMediaSource, because every media source factory there is
        // built from this field.
        dataSourceFactory = MyApplication.getInstance().getDataSourceFactory();
        MediaSource mediaSource = buildMediaSource(uri);
        DramaHistory playHistory = null;
        if (dramaInfo != null) {
            // History is keyed by content id, so one record per title holds the last season,
            // episode and position.
            playHistory = DramaHistoryManager.getInstance().getHistory(dramaInfo.getContentId());
        }
        logger.info("forceTvPlay playbackUrl =" + currentVideo.getP2purl());
        // Resumes only when the saved season and episode equal the current ones. The seek is
        // stored in seconds, so 754 becomes 754000 ms; prepare with resetPosition false keeps that
        // seek, while the fresh-start branch seeks to 0 and resets.
        if (playHistory != null && playHistory.getSeason() == currentVideo.getSeason() && playHistory.getNum() == currentVideo.getEpisode()) {
            logger.info("恢复上一次的进度 playHistory.getSeek()=" + playHistory.getSeek());
            long playTime = playHistory.getSeek() * 1000;
            player.seekTo(playTime);
            player.prepare(mediaSource, false, false);
        } else {
            logger.info("从头开始");
            player.seekTo(0);
            player.prepare(mediaSource, true, false);
        }
        playerView.hideController();
        // Videos of type 1 get no season-episode label, and the same type makes STATE_ENDED close
        // the activity instead of moving on; other types show, for example, "2 - 5".
        if (dramaInfo != null && currentVideo.getType() != 1) {
            episodeNumText.setVisibility(View.VISIBLE);
            episodeNumText.setText(currentVideo.getSeason() + " - " + currentVideo.getEpisode());
        } else {
            episodeNumText.setVisibility(View.GONE);
        }

        if (coverAdapter != null) {
            // Setting duration to 0 marks the strip as unsized, so the next STATE_READY or
            // controller show fills it from the player's duration once that is known.
            coverAdapter.setThumbs(currentVideo.getThumbs());
            coverAdapter.setDuration(0);
            coverRecycler.resetPosition();
        }
    }

    /**
     * Order matters: saveHistory returns early without a player, so it runs before the release.
     * Called from onPause, onStop and onNewIntent, it can run twice in a row; the second pass
     * finds no player, saves nothing, and posts another stop.
     */
    private void stopPlayback() {
        saveHistory();
        releasePlayerOnUiThread();
        // The video travels inside the message, so the stop applies to the one that was playing
        // even if currentVideo changes before the background thread handles it.
        forceTvHandler.obtainMessage(FORCETV_STOP, currentVideo).sendToTarget();
        // Ends both polling loops so no progress update for the old source arrives after the
        // player is gone.
        forceTvHandler.removeMessages(FORCETV_REPORT);
        forceTvHandler.removeMessages(MSG_NETWORK_PROGRESS);

    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    /**
     * Util.inferContentType decides from overrideExtension or else the URI path, so ".mpd" gives
     * DASH, ".m3u8" HLS, ".ism" SmoothStreaming and ".mp4" falls to the extractor source; any
     * other type throws IllegalStateException, which initPlayer does not catch.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }


    static {

        // Accepts cookies only from the server that set them; being static, this runs once when
        // the class loads.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Key presses reach this before the views. While the thumbnail strip is visible, left and
     * right move it by one 10 s slot instead of reaching the controller, and every other key goes
     * to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (coverContainer.getVisibility() == View.VISIBLE) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    playerView.maybeShowController(true);
                    coverRecycler.moveLeft();
                    messageHandler.removeMessages(MSG_RECOVER_SEEK);
                    messageHandler.sendEmptyMessageDelayed(MSG_RECOVER_SEEK, 1000);
                    // Slot centre 8 maps to (8 - 2) * 10000 = 60000 ms, shown as "01:00"; the same
                    // value goes to the controller through handUpdateTime and
                    // setHandSetTimeing(true), which MSG_RECOVER_SEEK turns off after the seek.
                    seekTimeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                    playerView.getController().setHandSetTimeing(true);
                    playerView.getController().handUpdateTime((coverRecycler.getCentrePosition() - 2) * 10000);
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    playerView.maybeShowController(true);
                    coverRecycler.moveRight();
                    messageHandler.removeMessages(MSG_RECOVER_SEEK);
                    messageHandler.sendEmptyMessageDelayed(MSG_RECOVER_SEEK, 1000);
                    seekTimeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                    playerView.getController().setHandSetTimeing(true);
                    playerView.getController().handUpdateTime((coverRecycler.getCentrePosition() - 2) * 10000);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            } else {

                // With the strip hidden, the player view gets the key first and super only sees it
                // when the view does not consume it.
                return (playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event));
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            switch (msg.what) {
                case MSG_SLOW_BUFFER_UPDATE:
                    updateSlowBufferProgress();
                    break;
                case MSG_RECOVER_SEEK:
                    if (playerView != null && player != null) {
                        // Performs the seek that the D-pad steps only previewed, using the same
                        // slot formula as the label, then hands the time display back to the
                        // player.
                        player.seekTo((coverRecycler.getCentrePosition() - 2) * 10000);
                        playerView.getController().setHandSetTimeing(false);
                        removeMessages(MSG_HIDE_CONTROLLER);
                        sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 4000);
                    }
                    break;
                case MSG_HIDE_CONTROLLER:
                    if (playerView != null && playerView.getController().isPlaying()) {
                        playerView.hideController();
                    }
                    break;
                case MSG_UPDATE_PROGRESS: {
                    // The object always comes from requestForceTvInfo, which replaces a null
                    // result, so the cast value is never null here.
                    updateBufferProgress((ForceTVChannelInfo) msg.obj);
                    break;
                }
                case MSG_PLAY_NETWORK_PATH:
                    // The background thread posts this so that player creation and view updates
                    // happen on the main thread.
                    initPlayer();
                    break;
                case MSG_HISTORY:
                    saveHistory();
                    // Removing pending copies before rescheduling collapses the extra MSG_HISTORY
                    // posts made by each STATE_READY into a single 60 s save cycle.
                    messageHandler.removeMessages(MSG_HISTORY);
                    messageHandler.sendEmptyMessageDelayed(MSG_HISTORY, 1000 * 60);
                    break;
            }
        }
    };


    /**
     * Fires once, five minutes after initData posts code 1001, and broadcasts a TimeReport event;
     * nothing here posts it again, and onDestroy removes it if it is still pending.
     */
    public Handler timeReportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Log.e("1111", "MSG_TIME_REPORT: ");
                    EventBus.getDefault().post(new TimeReport());
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Created in onCreate; both dispatchTouchEvent and onTouchEvent feed it every event.
     */
    private GestureDetector gestureDetector = null;
    private boolean brightnessGesture = false;
    /**
     * Kept on the 0 to 255 scale of the system brightness setting and seeded from that setting in
     * onCreate; it stays 0 if the setting cannot be read.
     */
    private float brightness = 0;
    private boolean volumeGesture = false;
    /**
     * Holds STREAM_MUSIC volume as a float so small drags add up between whole steps; seeded in
     * onCreate.
     */
    private float volume = 0;
    private AudioManager audioManager = null;
    private int originalBrightness;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the detector reports as handled is not passed to the views.
        if (gestureDetector.onTouchEvent(ev)) {
            return gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Splits the player width into thirds on each touch-down: with a width of 1920 the cut is at
     * 640, so x = 300 controls brightness, x = 1500 (past 1280) controls volume, and x = 1000 does
     * neither.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            int w = playerView.getWidth();
            int thirdWidth = Math.round(w / 3f);
            // Both flags are cleared first so a touch in the middle third ends any mode left from
            // the last gesture.
            brightnessGesture = false;
            volumeGesture = false;
            if (thirdWidth > e.getX()) {
                brightnessGesture = true;
                gestureIcon.setImageResource(R.drawable.icon_gesture_brightness);
            } else if (thirdWidth * 2 < e.getX()) {
                volumeGesture = true;
                gestureIcon.setImageResource(R.drawable.icon_gesture_volume);
            }
            Log.i("TEST===========", "onDown");
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("TEST===========", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);
            // GestureDetector gives distanceY as the previous position minus the current one, so
            // an upward drag is positive and raises the value.
            if (brightnessGesture) adjustBrightness(distanceY);
            if (volumeGesture) adjustVolume(distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }


    /**
     * A drag over the full player height moves 255 units: with a height of 1080, distanceY 108
     * adds 25.5. The result is clamped to 0..255 and scaled to 0..1 for this window only, so 127.5
     * becomes about 0.5, and the system setting is left as it was.
     */
    private void adjustBrightness(float distanceY) {
        brightnessVolumeSeekBar.setMax(255);
        gestureOverlay.setVisibility(View.VISIBLE);
        int h = playerView.getHeight();
        brightness += distanceY / h * 255;
        if (brightness > 255) {
            brightness = 255;
        } else if (brightness < 0) {
            brightness = 0;
        }
        if (brightnessGesture) {
            brightnessVolumeSeekBar.setProgress((int) brightness);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = brightness * (1f / 255f);
            getWindow().setAttributes(attributes);
        }

    }

    /**
     * A drag over the full height moves the whole stream range: with max 15 and height 1080,
     * distanceY 216 adds 3. The float is truncated when applied, and flags 0 change the volume
     * without showing the system volume UI.
     */
    private void adjustVolume(float distanceY) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        brightnessVolumeSeekBar.setMax(max);
        gestureOverlay.setVisibility(View.VISIBLE);
        int h = playerView.getHeight();
        volume += distanceY / h * max;
        if (volume > max) {
            volume = max;
        } else if (volume < 0) {
            volume = 0;
        }
        if (volumeGesture) {
            brightnessVolumeSeekBar.setProgress((int) volume);
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button opens the feedback dialog rather than leaving the screen.
        switch (v.getId()) {
            case R.id.backBtn:
                showFeedbackDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before initData writes the percent label, and initData must create
        // forceTvHandler before onResume calls startPlay; the audio service and gesture detector
        // are ready before any touch can arrive.
        super.onCreate(savedInstanceState);

        forceTv = new ForceTV();
        setContentView(R.layout.activity_vod_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        initData();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        gestureDetector = new GestureDetector(this, new GestureListener());
        try {
            // Seeds the gesture value from the system setting so the first drag starts from the
            // current level rather than from 0.
            brightness = originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Set before teardown so any message still queued on either handler does nothing.
        destroyed = true;
        if (forceTvHandler != null) {
            // quitSafely below lets already-due messages finish, then the background thread ends
            // and later posts to this handler are dropped.
            forceTvHandler.removeCallbacks(null);
            // Ends the ForceTV thread that initData started.
            forceTvHandler.getLooper().quitSafely();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacks(null);
        }
        if (player != null) {
            // Detaches the listeners when a player still exists; after onStop has released it this
            // block is skipped.
            player.removeListener(playerListener);
            player.removeAnalyticsListener(eventLogger);
        }
        if (timeReportHandler != null) {
            timeReportHandler.removeMessages(1001);
        }
        // Stops the loading-hide timer and any feedback cooldown so their tasks no longer touch
        // this activity.
        cancelTimers();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExoPlayerEvent event) {
        switch (event.event) {
            case "play_back":
                finish();
                break;
            case "play_more":
                showOptions();
                break;
            case "report_issue":
                showFeedbackDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open controller and only then goes through the double-press check.
        // DPAD_DOWN opens options only when the player exists and is not idle, and is consumed
        // either way; MENU has no return of its own, so after the same check it falls into the
        // default branch and returns super's result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                    return true;
                }
                handleBackPress();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showOptions();
                }
                return true;

            case KeyEvent.KEYCODE_MENU:
                if (player != null) {
                    logger.info("当前播放状态=" + player.getPlaybackState());
                }
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showOptions();
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stops the old video before the extras are replaced, so its history and stop message use
        // the old values; the new video starts when onResume calls startPlay.
        stopPlayback();
        playWhenReady = true;
        setIntent(intent);
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        currentVideo = intent.getParcelableExtra("videoInfo");
        episodeList = intent.getParcelableArrayListExtra("series_season");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops playback entirely rather than pausing it, and onResume builds a new player
        // that resumes from the saved history.
        stopPlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        // Cleared before startPlay, otherwise the background handler would drop FORCETV_START.
        destroyed = false;
        startPlay();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("onStop..onStop");
        // The flag is set right after the earlier stop in onPause, so messages still queued at
        // this point are skipped.
        destroyed = true;
        stopPlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.debug("onTouchEvent11111111");
        // The overlay is hidden when the finger lifts; the level it set stays in effect.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gestureOverlay.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getThumbs())) {
            logger.debug("onVisibilityChange visibility=" + visibility);
            logger.debug("mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
            // The duration stays 0 until the player knows it, so the first controller show after
            // STATE_READY, or this check, fills in the strip length.
            if (coverAdapter.getDuration() <= 0 && player != null && player.getDuration() > 0) {
                coverAdapter.setDuration(player.getDuration());
                coverRecycler.setMaxPosition(coverAdapter.getItemCount());
            }
            logger.debug(" player != null=" + (player != null));
            logger.debug(" mCoverAdapter.getItemCount()=" + coverAdapter.getItemCount());
            if (visibility == View.VISIBLE && player != null && coverAdapter.getItemCount() > 0) {
                logger.debug(" player.getContentPosition() =" + player.getContentPosition());
                // The centre position is the 10 s slot plus 2, the strip's offset that the keys
                // use. Content position 65000 ms gives 65000 / 10000 + 2 = 8, and the label then
                // shows (8 - 2) * 10000 = 01:00.
                coverRecycler.setCentrePosition((int) (player.getContentPosition() / 10000) + 2);
                seekTimeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
            }

            // The episode label follows the controller only after the strip is sized, and never
            // for type 1 videos or when no drama info was given.
            if (coverAdapter.getDuration() > 0 && dramaInfo != null && currentVideo.getType() != 1) {
                episodeNumText.setVisibility(visibility);
            }
        }
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {

    }


    /**
     * One instance per player, created in initPlayer and removed in onDestroy; its callbacks drive
     * the overlay, history saves, track choice and what happens after the end of a video.
     */
    private class PlayerListener implements Player.EventListener, AudioListener, VideoListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.info("playbackState =" + playbackState);
            // Buffering and idle show the overlay; showLoading returns early if it is already
            // visible, so repeated states do not restart the polling loop.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    showLoading(true);
                    break;
                case Player.STATE_READY:
                    logger.debug("差值--=" + (player.getBufferedPosition() - player.getContentPosition()));
                    // Hides the overlay, starts the 60 s history cycle and applies the preferred
                    // subtitle and audio tracks each time playback becomes ready.
                    showLoading(false);
                    messageHandler.sendEmptyMessageDelayed(MSG_HISTORY, 1000 * 60);
                    selectTracks();
                    logger.debug("---mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
                    // Sizes the strip once per video, since initPlayer and auto-advance reset the
                    // duration to 0, and centres it only if it is already on screen.
                    if (coverAdapter.getDuration() <= 0) {
                        coverAdapter.setDuration(player.getDuration());
                        coverRecycler.setMaxPosition(coverAdapter.getItemCount());
                        if (coverRecycler.getVisibility() == View.VISIBLE && coverAdapter.getItemCount() > 0) {
                            coverRecycler.setCentrePosition((int) (player.getContentPosition() / 10000) + 2);
                            seekTimeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                            if (dramaInfo != null && currentVideo.getType() != 1) {
                                episodeNumText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // Releasing first means startPlay for the next episode builds a fresh player
                    // in initPlayer.
                    releasePlayerOnUiThread();
                    if (currentVideo != null && currentVideo.getType() == 1) {
                        // A type 1 video is saved with position 0 so it restarts from the
                        // beginning next time, then the activity closes.
                        saveInitialHistory();
                        finish();
                    } else {
                        // A list of one episode, or no list, ends the activity.
                        if (episodeList != null && episodeList.size() > 1) {
                            try {
                                // The ended episode's place in the list, whether it was launched,
                                // picked in the options or reached here. Past the last episode,
                                // get throws and the catch closes the activity.
                                for (int i = 0; i < episodeList.size(); i++) {
                                    if (episodeList.get(i).getSeason() == currentVideo.getSeason()
                                            && episodeList.get(i).getEpisode() == currentVideo.getEpisode()) {
                                        episodeIndex = i;
                                        break;
                                    }
                                }
                                // If the ended video is not in the list, the loop leaves
                                // episodeIndex unchanged and the step counts from its earlier
                                // value; in a list of 10 where the ended video is at index 3,
                                // index 4 plays next.
                                episodeIndex = episodeIndex + 1;
                                currentVideo = episodeList.get(episodeIndex);
                                // Zero duration makes STATE_READY size the strip again for the new
                                // episode.
                                coverAdapter.setDuration(0);
                                startPlay();
                            } catch (Exception e) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Errors are only logged by type; nothing here retries or closes the screen.
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.info("ExoPlaybackException TYPE_SOURCE=" + e.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    logger.info("ExoPlaybackException TYPE_RENDERER=" + e.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + e.getUnexpectedException());
                    break;
            }
        }


        @SuppressWarnings("ReferenceEquality")
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            logger.info("onTracksChanged");
            // A reference comparison, so the support check runs once for each new TrackGroupArray
            // instance, not on every callback.
            if (trackGroups != currentTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Toasts when video or audio tracks exist but no renderer can play them.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                currentTrackGroups = trackGroups;
            }

        }

        @Override
        public void onVolumeChanged(float volume) {
        }
    }

    /**
     * Starts the background thread, reads the launch extras, schedules the five-minute time
     * report, and starts a timer that checks every 2 s, first after 2 s, whether the overlay can
     * be hidden.
     */
    private void initData() {
        loadingPercentText.setText("");
        HandlerThread handlerThread = new HandlerThread("ForceTV_Handler");
        handlerThread.start();
        forceTvHandler = new ForceTvHandler(handlerThread.getLooper());


        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        currentVideo = getIntent().getParcelableExtra("videoInfo");
        episodeList = getIntent().getParcelableArrayListExtra("series_season");

        // Assumes the "videoInfo" extra is present; a missing extra leaves currentVideo null and
        // this call throws.
        logger.debug("videoInfo.getP2purl()=" + currentVideo.getP2purl());
        timeReportHandler.sendEmptyMessageDelayed(1001, 1000 * 60 * 5);

        // Cancels the old timer and makes a new one, since a cancelled Timer rejects new tasks.
        loadingHideTimer.cancel();
        loadingHideTimer = new Timer();
        TimerTask hideLoadingTask = new TimerTask() {
            @Override
            public void run() {
                // The timer task runs on the Timer's own thread, so the view checks and changes go
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the overlay only once a player exists and is not buffering,
                        // covering cases where showLoading(false) was not reached.
                        if (player != null &&
                                player.getPlaybackState() != Player.STATE_BUFFERING &&
                                loadingLayout != null &&
                                loadingLayout.getVisibility() == View.VISIBLE) {
                            loadingLayout.setVisibility(View.GONE);


                        }
                    }
                });
            }
        };

        loadingHideTimer.schedule(hideLoadingTask, 2000, 2000);
    }

    private void initViews() {
        // context must be set before initPlayer, which passes it to ExoPlayerFactory.
        context = this;
        loadingLayout = findViewById(R.id.loading_view);
        // Starts hidden so the first showLoading(true) passes its already-visible check and starts
        // the polling loop.
        loadingLayout.setVisibility(View.GONE);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading);
        loadingPercentText = findViewById(R.id.percent);
        bufferProgressBar = findViewById(R.id.canvas);
        speedText = findViewById(R.id.text_load_speed);
        episodeNumText = findViewById(R.id.episodeNumText);
        coverRecycler = findViewById(R.id.coverRecycler);
        seekTimeText = findViewById(R.id.seekTimeText);
        coverContainer = findViewById(R.id.container_cover);
        brightnessVolumeSeekBar = findViewById(R.id.seekbar_brightness_volume);
        gestureOverlay = findViewById(R.id.gesture_overlay);
        gestureIcon = findViewById(R.id.gesture_icon);
        // The bar only displays the gesture level; disabling it keeps touches from moving it.
        brightnessVolumeSeekBar.setEnabled(false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
        // The strip container is a fifth of the screen width minus dp30: 1920 / 5 = 384, less dp30
        // at a density of 1.5 (45 px), gives 339 px.
        lp.width = (int) (ScreenUtil.getScreenWidth(activity) / 5 - getResources().getDimension(R.dimen.dp30));

        playWhenReady = true;

        // Installs the shared cookie manager only when it is not already the default, so later
        // creates leave it in place.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Focus on the player view lets dispatchKeyEvent hand D-pad keys to it when the strip is
        // hidden.
        playerView.requestFocus();

        // A horizontal list, so moveLeft and moveRight step through thumbnails along the time
        // axis.
        coverRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        coverAdapter = new CoverAdapter();
        coverRecycler.setAdapter(coverAdapter);
    }

    /**
     * Keeps the play or pause choice for the next player, then drops the player and track
     * selector; with trackSelector null, selectTracks returns at once until initPlayer builds a
     * new one.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.release();

            player = null;
            trackSelector = null;
        }
    }

    /**
     * Runs on STATE_READY and before the options popup. An existing text override is kept;
     * otherwise every renderer is scanned and a group index is chosen for text and for audio, and
     * each is applied as an override of track 0 in that group.
     */
    private void selectTracks() {
        if (trackSelector == null) return;
        if (trackSelector.getParameters() != null && trackSelector.getCurrentMappedTrackInfo() != null &&
                trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)) != null) {
            logger.debug("-----------loadVodSub " + trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)).groupIndex);
        } else {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                int curSubIndex = -1;
                int curAudioIndex = -1;
                for (int j = 0; j < mappedTrackInfo.getRendererCount(); j++) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(j);
                    if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(j)) {
                        Set<String> subLanguages = LanguageUtil.getSubtitleLanguages();
                        // An English code (eng, en, en-us, en-gb, any case) makes a group a
                        // candidate, and a later English group replaces an earlier one; a language
                        // in LanguageUtil's subtitle set wins at once. With groups [fr, en, de], a
                        // set {de} picks 2, and an empty set picks 1.
                        for (int i = 0; i < trackGroupArray.length; i++) {
                            TrackGroup trackGroup = trackGroupArray.get(i);
                            if (trackSelector.getParameters() != null) {
                                if (String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("eng") || String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en") ||
                                        String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en-us") || String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en-gb")) {
                                    curSubIndex = i;
                                }
                                logger.debug("trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);
                                // This test compares the language exactly, case included, unlike
                                // the lower-cased English test above.
                                if (subLanguages != null && subLanguages.size() > 0 && subLanguages.contains(trackGroup.getFormat(0).language)) {
                                    // Jumping j to the renderer count also ends the outer loop, so
                                    // no renderer after this text renderer is scanned, audio
                                    // included.
                                    j = mappedTrackInfo.getRendererCount();
                                    curSubIndex = i;
                                    logger.debug("subLanguage=" + trackGroup.getFormat(0).language);
                                    break;
                                }
                            }
                        }
                    } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(j)) {
                        Set<String> audioLanguages = LanguageUtil.getAudioLanguages();
                        for (int i = 0; i < trackGroupArray.length; i++) {
                            TrackGroup trackGroup = trackGroupArray.get(i);
                            logger.info("checkAudio" + trackGroup.getFormat(0).toString());
                            logger.info("checkAudio sampleMimeType" + trackGroup.getFormat(0).sampleMimeType);
                            String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                            // AC-3 style tracks (mime type containing ac3, eac3 or ea3) are never
                            // picked automatically; only a choice in the options popup selects
                            // them.
                            if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3") || sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                                continue;
                            }
                            if (String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("eng") || String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en") ||
                                    String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en-us") || String.valueOf(trackGroup.getFormat(0).language).toLowerCase().equals("en-gb")) {
                                curAudioIndex = i;
                            }
                            // A language in LanguageUtil's audio set overrides any English match
                            // and stops the scan of this renderer's groups.
                            if (audioLanguages != null && audioLanguages.size() > 0 && audioLanguages.contains(trackGroup.getFormat(0).language)) {
                                curAudioIndex = i;
                                break;
                            }
                        }
                    }
                }
                logger.debug("curSubIndex=" + curSubIndex);
                // -1 means nothing matched and the selector's own choice is left alone.
                if (curSubIndex != -1) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT), new DefaultTrackSelector.SelectionOverride(curSubIndex, 0)));
                }
                logger.debug("curAudioIndex=" + curAudioIndex);
                if (curAudioIndex != -1) {
                    trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO), new DefaultTrackSelector.SelectionOverride(curAudioIndex, 0)));
                }
            }
        }
    }

    private void showFeedbackDialog() {
        new FeedbackDialog(this, 104).show(-1);
    }

    private void releasePlayerOnUiThread() {
        // runOnUiThread runs the release at once when called on the main thread and posts it
        // otherwise, so the player is always released on the main thread.
        runOnUiThread(this::releasePlayer);
    }


    /**
     * Builds the same record as saveHistory but with position 0 and without needing a live player;
     * a rating that is not a number makes parseFloat throw.
     */
    private void saveInitialHistory() {
        if (dramaInfo == null) return;
        DramaHistory history = new DramaHistory();
        history.setDramaname(dramaInfo.getAlbumTitle());
        history.setDramaid(dramaInfo.getContentId());
        history.setVideotype(dramaInfo.getType());
        history.setSeason(currentVideo.getSeason());
        history.setRtval(dramaInfo.getRating());
        history.setDolby(dramaInfo.getDolby());
        history.setMtrack(dramaInfo.getMtrack());
        history.setMsub(dramaInfo.getMsub());
        history.setResolution(dramaInfo.getResolution());
        if (!TextUtils.isEmpty(dramaInfo.getRating()))
            history.setScore(Float.parseFloat(dramaInfo.getRating()));
        else
            history.setScore(0);
        history.setNum(currentVideo.getEpisode());
        history.setImage(dramaInfo.getPosterpath());
        history.setDate(AppUtil.DATE_FORMAT.format(new Date(System.currentTimeMillis())));

        history.setSeek(0);
        DramaHistoryManager.getInstance().saveHistory(history);
    }

    /**
     * Needs both a player and drama info, otherwise nothing is saved. The position is stored in
     * whole seconds, so 754999 ms becomes 754, which initPlayer turns back into 754000 ms.
     */
    private void saveHistory() {
        logger.info("saveHistory.... " + (player == null));
        if (player == null || dramaInfo == null) return;
        DramaHistory history = new DramaHistory();
        history.setDramaname(dramaInfo.getAlbumTitle());
        history.setDramaid(dramaInfo.getContentId());
        history.setVideotype(dramaInfo.getType());
        history.setSeason(currentVideo.getSeason());
        history.setRtval(dramaInfo.getRating());
        history.setDolby(dramaInfo.getDolby());
        history.setMtrack(dramaInfo.getMtrack());
        history.setMsub(dramaInfo.getMsub());
        history.setResolution(dramaInfo.getResolution());
        if (!TextUtils.isEmpty(dramaInfo.getRating()))
            history.setScore(Float.parseFloat(dramaInfo.getRating()));
        else
            history.setScore(0);
        history.setNum(currentVideo.getEpisode());
        history.setImage(dramaInfo.getPosterpath());
        history.setDate(AppUtil.DATE_FORMAT.format(new Date(System.currentTimeMillis())));

        // 加上时间计算
        long position = player.getCurrentPosition();
        logger.info("saveHistory position =...." + position);
        history.setSeek((int) (position / 1000));
        DramaHistoryManager.getInstance().saveHistory(history);
    }


    /**
     * Together these allow one feedback submission per five minutes: submitFeedback clears the
     * flag, and the timer task sets it again on the Timer's own thread.
     */
    private Timer feedbackCooldownTimer = new Timer();
    private boolean feedbackAllowed = true;

    /**
     * Called from onDestroy; both timers are replaced by new instances before the next schedule,
     * since a cancelled Timer cannot be reused.
     */
    private void cancelTimers() {
        if (feedbackCooldownTimer != null) {
            feedbackCooldownTimer.cancel();
        }

        if (loadingHideTimer != null) {
            loadingHideTimer.cancel();
        }
    }

    /**
     * Cancels any running cooldown and starts a new five-minute window from now.
     */
    private void startFeedbackCooldown() {
        if (feedbackCooldownTimer != null) {
            feedbackCooldownTimer.cancel();
        }
        TimerTask cooldownTask = new TimerTask() {
            @Override
            public void run() {
                feedbackAllowed = true;
            }
        };
        feedbackCooldownTimer = new Timer();
        feedbackCooldownTimer.schedule(cooldownTask, 1000 * 60 * 5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo message) {
        submitFeedback(message.getId(), message.getText());
    }


    private void submitFeedback(int exceptionId, String customText) {
        // An id of 0 or missing drama info sends nothing and does not start the cooldown.
        if (exceptionId == 0 || dramaInfo == null) {
            return;
        }
        if (!feedbackAllowed) {
            showToast(getResources().getString(R.string.feedback_interval));
            return;
        }
        String encrypted = "";
        // The flag is cleared before sending, so a second event during the five minutes only shows
        // the interval toast.
        feedbackAllowed = false;
        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", exceptionId + "");
            jsonObject.put("programId", dramaInfo.getContentId());
            jsonObject.put("programType", "2");
            jsonObject.put("programName", dramaInfo.getAlbumTitle());
            jsonObject.put("season", currentVideo.getSeason());
            jsonObject.put("episode", currentVideo.getEpisode());
            jsonObject.put("appPackage", "com.actiontv.tv.mo");
            jsonObject.put("appName", getResources().getString(R.string.app_name));
            jsonObject.put("appVersion", AppUtil.getVersionName());
            jsonObject.put("boxModel", Build.MODEL);
            jsonObject.put("mac", MacAddressUtil.getMacAddress());
            jsonObject.put("text", customText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        try {
            // If encryption throws, the request still goes out with an empty string as its value.
            encrypted = CryptoUtil.getInstance().encrypt(json, DESKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            map.put("JSONObject", encrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The confirmation toast and the cooldown come before the request and do not depend on its
        // result; FeedbackCallback declares no members of its own.
        showToast(dramaInfo.getName() + "(" + dramaInfo.getContentId() + ")," + getResources().getString(R.string.sent_feedback));
        // 开始冷却计时器
        startFeedbackCooldown();
        new HttpRequest().post(AppConstants.FEEDBACK_URL, map, new FeedbackCallback());
    }

    class FeedbackCallback implements HttpRequest.Callback {
    }


    /**
     * Runs on the background thread from FORCETV_REPORT. It passes the second part of the p2p
     * address to ForceTV and posts the result to the main handler, replacing a null result with a
     * speed of "0" so the UI update always receives an object.
     */
    private void requestForceTvInfo() {
        logger.info("forceTvChannelInfo.....");
        String[] p2pInfo = parseP2pUrl();
        if (null == p2pInfo) {
            return;
        } else {
            logger.info("serverChannelId[1]=" + p2pInfo[1]);
            ForceTVChannelInfo forceTVChannelInfo = forceTv.b(p2pInfo[1]);
            if (forceTVChannelInfo == null) {
                forceTVChannelInfo = new ForceTVChannelInfo();
                forceTVChannelInfo.setDownload_flowkbps("0");
            }

            Message msg = new Message();
            msg.what = MSG_UPDATE_PROGRESS;
            msg.obj = forceTVChannelInfo;
            messageHandler.sendMessage(msg);
        }
    }


    private void startForceTvPlayback() {
        if (currentVideo != null
                && !TextUtils.isEmpty(currentVideo.getP2purl()) && currentVideo.getP2purl().startsWith("http")) {

            playbackUrl = currentVideo.getP2purl();
            logger.debug("forceTvPlay 1111111111");
            messageHandler.sendEmptyMessage(MSG_PLAY_NETWORK_PATH);
        } else {

            String[] p2pInfo = parseP2pUrl();
            if (null == p2pInfo) {

                return;
            } else {
                logger.info("serverChannelId=" + p2pInfo.length);
                playbackUrl = forceTv.c(p2pInfo[0], p2pInfo[1]);
                logger.info("forceTvPlay playbackUrl =" + playbackUrl);
                if (!TextUtils.isEmpty(playbackUrl)) {
                    messageHandler.sendEmptyMessage(MSG_PLAY_NETWORK_PATH);
                    forceTvHandler.sendEmptyMessageDelayed(FORCETV_REPORT, 1000);
                }
            }
        }
    }

    /**
     * Created in initData on the "ForceTV_Handler" looper; its cases run on that thread, not the
     * main one, and it reads the outer activity's fields directly.
     */
    class ForceTvHandler extends Handler {

        ForceTvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The destroyed check comes after the base call, so every case is skipped once the
            // activity has stopped.
            super.handleMessage(msg);
            if (destroyed) return;
            switch (msg.what) {
                // 开始播放
                case FORCETV_START:
                    startForceTvPlayback();
                    break;
                case FORCETV_STOP:
                    // Only p2p sources have anything to stop here; for http sources this does
                    // nothing. The message carries the video that played when it was sent.
                    DramaDetailBean.VideoInfosDTO stoppedVideo = (DramaDetailBean.VideoInfosDTO) msg.obj;
                    if (stoppedVideo != null
                            && !TextUtils.isEmpty(stoppedVideo.getP2purl()) && !stoppedVideo.getP2purl().startsWith("http")) {
                        logger.info("FORCETV_STOP");
                        // Clears both polling loops so no further progress update runs for the
                        // stopped source.
                        forceTvHandler.removeMessages(FORCETV_REPORT);
                        forceTvHandler.removeMessages(MSG_NETWORK_PROGRESS);
                        ForceTV.e();
                    } else {
                        return;
                    }
                    break;
                case FORCETV_REPORT: {
                    if (currentVideo != null
                            && !TextUtils.isEmpty(currentVideo.getP2purl()) && !currentVideo.getP2purl().startsWith("http")) {
                        // Repeats every 500 ms while the overlay is visible; once it is hidden the
                        // loop removes itself.
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            // ForceTV 数据抓取
                            requestForceTvInfo();
                            sendEmptyMessageDelayed(FORCETV_REPORT, 500);
                        } else {
                            forceTvHandler.removeMessages(FORCETV_REPORT);
                        }
                    } else {
                        return;
                    }

                    break;
                }
                case MSG_NETWORK_PROGRESS:
                    // Repeats every second while the overlay is visible; showLoading(false)
                    // removes it once playback is ready.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        sendBufferUpdate();
                        forceTvHandler.sendEmptyMessageDelayed(MSG_NETWORK_PROGRESS, 1000);
                    } else {
                        forceTvHandler.removeMessages(MSG_NETWORK_PROGRESS);
                    }
                    break;
            }
        }
    }

    /**
     * Hours appear only when non-zero: 3725000 ms gives "01:02:05", 65000 ms gives "01:05".
     */
    private String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return hours != 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Computes the p2p loading percent from the previous label and the buffered lead, and the
     * speed as the reported kbps divided by 8, so "800" shows 100. A speed string that is not a
     * number throws NumberFormatException on the main thread.
     */
    private void updateBufferProgress(ForceTVChannelInfo forceTVChannelInfo) {

        // update ui ForceTV数据
        {
            int bufferProgress;
            String speed = forceTVChannelInfo.getDownload_flowkbps();
            long realSpeed = Long.parseLong(TextUtils.isEmpty(speed) ? "0" : speed) / 8;

            if (player == null) {
                // Without a player the label shows a random value from 1 to 4.
                bufferProgress = new Random().nextInt(4) + 1;//nextInt的范围是0-3
                logger.debug("-----------(player == null)" + loadingPercentText.getText().toString());
            } else {
                long bufferingPosition = player.getContentBufferedPosition();
                long playerPosition = player.getContentPosition();
                long bufferSeek = bufferingPosition - playerPosition;
                int nowBufferProgress;
                // The previous percent is parsed back from the label: "37%" gives 37, and an empty
                // label gives 0.
                if (TextUtils.isEmpty(loadingPercentText.getText().toString()) || !loadingPercentText.getText().toString().contains("%")) {
                    nowBufferProgress = 0;
                } else {
                    nowBufferProgress = Integer.parseInt(loadingPercentText.getText().toString()
                            .substring(0, loadingPercentText.getText().toString().length() - 1));
                }


                // A label at 100 starts again from 0, so a new loading phase counts up afresh.
                if (nowBufferProgress >= 100) nowBufferProgress = 0;
                int newBufferProgress;
                // With nothing buffered ahead, the value rises by a random step of 1 to 4 when no
                // speed is reported or 5 to 12 when it is, and is capped at 100.
                if (bufferSeek <= 0) {
                    if (realSpeed == 0) {
                        newBufferProgress = nowBufferProgress + (new Random().nextInt(4) + 1);//nextInt的范围是0-3
                        if (newBufferProgress > 100) newBufferProgress = 100;
                        logger.debug("-----------(traffic==0)" + loadingPercentText.getText().toString());
                    } else {
                        newBufferProgress = nowBufferProgress + (new Random().nextInt(8) + 5);//nextInt的范围是0-7
                        if (newBufferProgress > 100) newBufferProgress = 100;
                        logger.debug("-----------(traffic!=0)" + loadingPercentText.getText().toString());
                    }
                    logger.debug("-----------(bufferSeek<=0)");
                } else {
                    // 5 s of buffer ahead counts as 100: a 2500 ms lead gives 50, and 7000 ms is
                    // capped at 100.
                    newBufferProgress = (int) (bufferSeek * 100f / 5000);
                    if (newBufferProgress > 100) newBufferProgress = 100;

                    // A lead lower than the shown value never moves the label back; it rises by 0
                    // to 4 above 80, otherwise by 10 to 14, and is capped at 100.
                    if (newBufferProgress < nowBufferProgress) {
                        if (nowBufferProgress > 80) {
                            newBufferProgress = nowBufferProgress + (new Random().nextInt(5));//nextInt的范围是0-4
                        } else {
                            newBufferProgress = nowBufferProgress + (new Random().nextInt(5) + 10);//nextInt的范围是0-4,百分比加上10
                        }
                        if (newBufferProgress > 100) newBufferProgress = 100;
                        logger.debug("-----------(newBufferProgress<=nowBufferProgress)" + loadingPercentText.getText().toString());
                    }else if (newBufferProgress>=100){
                        // A lead of 5 s or more at or above the shown value leaves the labels as
                        // they are and returns.
                        return;
                    } else {
                        logger.debug("-----------(newBufferProgress>nowBufferProgress)" + loadingPercentText.getText().toString());
                    }
                }
                logger.debug("player.getContentBufferedPosition()=" + player.getContentBufferedPosition());
                logger.debug("player.getContentPosition()=" + player.getContentPosition());
                logger.debug("player.getTotalBufferedDuration()=" + player.getTotalBufferedDuration());
                logger.debug("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  速度=" + realSpeed + getString(R.string.speed_unit));
                bufferProgress = newBufferProgress;
            }

            if (loadingPercentText != null) {
                loadingPercentText.setText(bufferProgress + "%");
                bufferProgressBar.setProcess(bufferProgress);
                // A zero speed is shown as a random value from 80 to 179.
                if (realSpeed == 0) realSpeed = new Random().nextInt(100) + 80;
                speedText.setText((int) realSpeed + getString(R.string.speed_unit));
            }
        }
    }


    private String[] parseP2pUrl() {
        String p2pUrl = this.currentVideo.getP2purl();
        if (TextUtils.isEmpty(this.currentVideo.getP2purl())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_source), Toast.LENGTH_LONG).show();
            return null;
        }
        logger.info("p2pUrl=" + p2pUrl);
        if (!TextUtils.isEmpty(p2pUrl) && p2pUrl.contains("p2p://")) {
            int index = p2pUrl.indexOf("//");
            String url = p2pUrl.substring(index + 2);
            String[] parts = url.split("/");
            logger.info("parts.length=" + parts.length);
            if (parts.length == 2) {
                logger.info("parts[0]=" + parts[0] + ",parts[1]=" + parts[1]);
                return parts;
            }
            return null;
        }
        return null;
    }

    /**
     * Moves work from the background loop to the main thread, where the player and views are read.
     */
    private void sendBufferUpdate() {
        messageHandler.sendEmptyMessage(MSG_SLOW_BUFFER_UPDATE);
    }

    /**
     * The http counterpart of updateBufferProgress with no speed data: a lead of 0 or less always
     * steps by 1 to 4, only exactly 100 returns early, and the speed label shows a random value
     * from 150 to 449.
     */
    private void updateSlowBufferProgress() {
        int bufferProgress;
        if (player == null) {
            bufferProgress = new Random().nextInt(4) + 1;//nextInt的范围是0-3
            logger.debug("-----------(player == null)" + loadingPercentText.getText().toString());
        } else {
            long bufferingPosition = player.getContentBufferedPosition();
            long playerPosition = player.getContentPosition();
            long bufferSeek = bufferingPosition - playerPosition;
            int nowBufferProgress;
            if (TextUtils.isEmpty(loadingPercentText.getText().toString()) || !loadingPercentText.getText().toString().contains("%")) {
                nowBufferProgress = 0;
            } else {
                nowBufferProgress = Integer.parseInt(loadingPercentText.getText().toString()
                        .substring(0, loadingPercentText.getText().toString().length() - 1));
            }


            if (nowBufferProgress >= 100) nowBufferProgress = 0;
            int newBufferProgress;
            if (bufferSeek <= 0) {
                newBufferProgress = nowBufferProgress + (new Random().nextInt(4) + 1);//nextInt的范围是0-3
                if (newBufferProgress > 100) newBufferProgress = 100;
                logger.debug("-----------(traffic==0)" + loadingPercentText.getText().toString());
                logger.debug("-----------(bufferSeek<=0)");
            } else {
                newBufferProgress = (int) (bufferSeek * 100f / 5000);
                if (newBufferProgress > 100) newBufferProgress = 100;


                if (newBufferProgress < nowBufferProgress) {
                    if (nowBufferProgress > 80) {
                        newBufferProgress = nowBufferProgress + (new Random().nextInt(5));//nextInt的范围是0-4
                    } else {
                        newBufferProgress = nowBufferProgress + (new Random().nextInt(5) + 10);//nextInt的范围是0-4,百分比加上10
                    }
                    if (newBufferProgress > 100) newBufferProgress = 100;
                    logger.debug("-----------(newBufferProgress<=nowBufferProgress)" + loadingPercentText.getText().toString());
                } else {
                    if (newBufferProgress == 100) {
                        return;
                    } else {
                        logger.debug("-----------(newBufferProgress>nowBufferProgress)" + loadingPercentText.getText().toString());
                    }
                }
            }
            logger.debug("player.getContentBufferedPosition()=" + player.getContentBufferedPosition());
            logger.debug("player.getContentPosition()=" + player.getContentPosition());
            logger.debug("player.getTotalBufferedDuration()=" + player.getTotalBufferedDuration());
            logger.debug("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  速度=" + 0 + getString(R.string.speed_unit));
            bufferProgress = newBufferProgress;
        }

        if (loadingPercentText != null) {
            loadingPercentText.setText(bufferProgress + "%");
            bufferProgressBar.setProcess(bufferProgress);
            int realSpeed = new Random().nextInt(300) + 150;
            speedText.setText(realSpeed + getString(R.string.speed_unit));
        }
    }

    /**
     * Showing is skipped when the overlay is already visible, so each loading phase starts one
     * polling loop, chosen by source type. Hiding stops that loop; a partial percent jumps to
     * "100%" and the overlay closes 500 ms later, otherwise it closes at once. Both paths clear
     * the label so the next phase counts from 0.
     */
    private void showLoading(boolean isShow) {
        logger.debug("-----------showLoadAnimtrue show=" + isShow);
        if (isShow) {
            if (loadingLayout.getVisibility() == View.VISIBLE) return;

            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setMessage("");
            // http sources poll the player buffer; any other source polls ForceTV, and without a
            // current video neither loop starts.
            if (currentVideo != null
                    && !TextUtils.isEmpty(currentVideo.getP2purl()) && currentVideo.getP2purl().startsWith("http")) {
                forceTvHandler.sendEmptyMessageDelayed(MSG_NETWORK_PROGRESS, 0);
            } else {
                if (currentVideo != null)
                    forceTvHandler.sendEmptyMessageDelayed(FORCETV_REPORT, 0);
            }

        } else {
            if (currentVideo != null
                    && !TextUtils.isEmpty(currentVideo.getP2purl()) && currentVideo.getP2purl().startsWith("http")) {
                forceTvHandler.removeMessages(MSG_NETWORK_PROGRESS);
            } else {
                if (currentVideo != null)
                    forceTvHandler.removeMessages(FORCETV_REPORT);
            }
            String percent = loadingPercentText.getText().toString();
            if (!TextUtils.isEmpty(percent) && !percent.equals("100%")) {
                loadingPercentText.setText("100%");
                bufferProgressBar.setProcess(100);
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingLayout != null) {
                            loadingView.dismiss();
                            loadingLayout.setVisibility(View.GONE);
                            loadingPercentText.setText("");
                            bufferProgressBar.setProcess(0);
                        }
                    }
                }, 500);
            } else {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingPercentText.setText("");
                    bufferProgressBar.setProcess(0);
                    loadingView.dismiss();
                }
            }
        }
    }

    /**
     * Closes the controller and opens a popup that is created once and reused. The listener's
     * category numbers depend on the episode list: with episodes, 0 is episode, 1 subtitles, 2
     * audio, 3 speed, 4 aspect and 5 feedback; without them, subtitles start at 0 and each later
     * category moves down by one.
     */
    private void showOptions() {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        }
        if (dramaInfo != null && currentVideo.getType() != 1) {
            episodeNumText.setVisibility(View.VISIBLE);
        }

        if (optionsPopup == null) {
            optionsPopup = new OptionsPopup(this, new OptionsPopup.OptionsListener() {
                @Override
                public void onOptionSelected(int category, int position, String text) {
                    logger.debug("------------type =" + category);
                    if (episodeList != null && episodeList.size() > 0) {
                        if (category == 0) {
                            // The previous video is kept so the stop message targets what was
                            // playing, not the newly chosen episode.
                            DramaDetailBean.VideoInfosDTO previousVideo = currentVideo;
                            episodeIndex = position;
                            currentVideo = episodeList.get(episodeIndex);
                            if (currentVideo != null &&
                                    !TextUtils.isEmpty(currentVideo.getP2purl())) {
                                forceTvHandler.obtainMessage(FORCETV_STOP, previousVideo).sendToTarget();
                                forceTvHandler.removeMessages(FORCETV_REPORT);
                                forceTvHandler.removeMessages(MSG_NETWORK_PROGRESS);
                                // Stopping without releasing keeps the player, so initPlayer
                                // prepares the same instance again with the new source.
                                if (player != null)
                                    player.stop();
                                startPlay();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_source), Toast.LENGTH_LONG).show();
                            }
                        } else if (category == 1) {
                            // Turning subtitles off hides the view and clears the preferred text
                            // language; any override already set stays in the parameters.
                            if (text.equals(activity.getString(R.string.off))) {
                                playerView.getSubtitleView().setVisibility(View.GONE);
                                trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredTextLanguage(""));
                            } else {
                                playerView.getSubtitleView().setVisibility(View.VISIBLE);
                                logger.debug("切换字幕subLanguage3-----=" +
                                        text + "  position=" + position);

                                // The popup position is used as the group index in the text
                                // renderer, with track 0 of that group.
                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT), new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (category == 2) {
                            logger.debug("切换音轨subLanguage3=" +
                                    text);
                            // Labels carrying this suffix come from showOptions for AC-3 style
                            // tracks; the override waits until the tip dialog is dismissed.
                            if (text.contains("_Dolby")) {
                                Dialog tipDialog = new DolbyTipDialog(activity);

                                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO), new DefaultTrackSelector.SelectionOverride(position, 0)));
                                    }
                                });
                                tipDialog.show();
                            } else {
                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO), new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (category == 3) {
                            // The label's last character is dropped before parsing, so "1.5x"
                            // gives speed 1.5.
                            player.setPlaybackParameters(new PlaybackParameters(Float.parseFloat(text.substring(0, text.length() - 1))));
                        } else if (category == 4) {
                            // Captured only on the first aspect choice, while the frame still
                            // holds the video's own ratio.
                            if (originalAspectRatio == 0) {
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                originalAspectRatio = videoFrame.getAspectRatio();
                            }
                            // 0 fits the original ratio, 1 forces 16:9 at fixed width, 2 fits 4:3,
                            // and 3 zooms at the original ratio.
                            if (position == 0) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(originalAspectRatio);

                            } else if (position == 1) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(16.0f / 9);

                            } else if (position == 2) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(4.0f / 3);
                            } else if (position == 3) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(originalAspectRatio);
                            }
                        } else if (category == 5) {
                            showFeedbackDialog();
                        }
                    } else {
                        if (category == 0) {
                            if (text.equals(activity.getString(R.string.off))) {
                                playerView.getSubtitleView().setVisibility(View.GONE);
                                trackSelector.setParameters(trackSelector.getParameters().buildUpon().setPreferredTextLanguage(""));
                            } else {
                                playerView.getSubtitleView().setVisibility(View.VISIBLE);
                                logger.debug("切换字幕subLanguage3=" +
                                        text);
                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT), new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (category == 1) {
                            logger.debug("切换音轨----------=" +
                                    text);
                            if (text.contains("_Dolby")) {
                                Dialog tipDialog = new DolbyTipDialog(activity);

                                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO), new DefaultTrackSelector.SelectionOverride(position, 0)));
                                    }
                                });
                                tipDialog.show();
                            } else {
                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO), new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (category == 2) {
                            player.setPlaybackParameters(new PlaybackParameters(Float.parseFloat(text.substring(0, text.length() - 1))));
                        } else if (category == 3) {
                            if (originalAspectRatio == 0) {
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                originalAspectRatio = videoFrame.getAspectRatio();
                            }
                            if (position == 0) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(originalAspectRatio);

                            } else if (position == 1) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(16.0f / 9);

                            } else if (position == 2) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(4.0f / 3);
                            } else if (position == 3) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                AspectRatioFrameLayout videoFrame = playerView.findViewById(R.id.exo_content_frame);
                                videoFrame.setAspectRatio(originalAspectRatio);
                            }
                        } else if (category == 4) {
                            showFeedbackDialog();
                        }
                    }

                }
            });
        }
        // Applies the preferred tracks first so the labels below reflect the current overrides.
        selectTracks();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        List<String> audioList = new ArrayList<>();
        List<String> subList = new ArrayList<>();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                    for (int j = 0; j < trackGroupArray.length; j++) {
                        TrackGroup trackGroup = trackGroupArray.get(j);
                        logger.info(" trackSelector.getParameters().preferredTextLanguage=" + trackSelector.getParameters().preferredTextLanguage);
                        logger.info(" trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);
                        // Reads the selected text group only for the log line; the marking below
                        // repeats the lookup.
                        int index = trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)) != null
                                ? trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)).groupIndex
                                : -1;
                        logger.info("index=" + index);
                        logger.info("--------------------------------------------");
                        // A group gets "_cur" only while subtitles are visible and it is the
                        // override's group; with subtitles hidden every label is plain.
                        if (trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)) != null && playerView.getSubtitleView().getVisibility() == View.VISIBLE) {
                            if (trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_TEXT, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_TEXT)).groupIndex == j) {
                                subList.add(trackGroup.getFormat(0).language + "_cur");
                            } else {
                                subList.add(trackGroup.getFormat(0).language);
                            }
                        } else {
                            subList.add(trackGroup.getFormat(0).language);
                        }
                    }
                } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                    for (int j = 0; j < trackGroupArray.length; j++) {
                        TrackGroup trackGroup = trackGroupArray.get(j);
                        String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                        // AC-3 style groups get a suffix that the listener tests to show the tip
                        // dialog, and are never marked current.
                        if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3") || sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                            audioList.add(trackGroup.getFormat(0).language + "_Dolby");
                        } else {
                            // Other groups are marked "_cur" when they match the audio override's
                            // group index.
                            if (trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO)) != null && trackSelector.getParameters().getSelectionOverride(C.TRACK_TYPE_AUDIO, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(C.TRACK_TYPE_AUDIO)).groupIndex == j) {
                                audioList.add(trackGroup.getFormat(0).language + "_cur");
                            } else {
                                audioList.add(trackGroup.getFormat(0).language);
                            }
                        }
                    }
                }
            }
        }

        // The popup opens below the player view with subtitle labels, audio labels and the episode
        // list, which may be null.
        optionsPopup.show(playerView, Gravity.BOTTOM, subList, audioList, episodeList);
    }

    // User controls
    public void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms leave: a press at 10000 ms shows the hint, one at 11500 ms
        // exits, while one at 12500 ms would show the hint again and restart the window.
        if (currentTime - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.show(R.string.one_more_back);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

}
