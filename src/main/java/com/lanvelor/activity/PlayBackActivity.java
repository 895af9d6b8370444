/*
 * Plays back a past stretch of a channel full screen through the shared CacheManager player,
 * keeping the EPG bar's shown time and the stream in step. Each start of playback builds a
 * PlayInfo from the channel id, the time zone and the bar's current shown time, serialises it with
 * Gson, encrypts it with CryptUtil, Base64-encodes it URL-safe and appends it to the channel's epg
 * url before calling play. A player listener drives the loading view, the pause icon and the bar's
 * clock. Remote keys step the bar by a minute or toggle pause, and vertical swipes on the outer
 * thirds of the screen change window brightness or music volume.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanvelor.R;
import com.lanvelor.dialog.ChannelMenuDialog;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.model.PlayInfo;
import com.lanvelor.util.ClickUtil;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.CacheManager;
import com.lanvelor.view.BackLoadingView;
import com.lanvelor.view.EpgBarBackView;
import com.common.util.CryptUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.time.ZoneId;

public class PlayBackActivity extends BaseActivity {

    private EpgBarBackView epgBar;
    private PlayerView playerView;
    /**
     * Read from the "playback" extra in onCreate and replaced by onNewIntent; its id and epg url
     * feed every play request.
     */
    private PlayBackBean playBackBean;
    /**
     * Mirrors the bean's classify id, id, alias and epg url, and is handed to both the bar and the
     * menu dialog.
     */
    private LiveChannelInfo liveChannelInfo;
    /**
     * Built on the first menu key press and reused after that.
     */
    private ChannelMenuDialog channelMenuDialog;

    private ImageView playStateIcon;
    private BackLoadingView loadingView;
    /**
     * Any message it receives shows the loading view if the player is not playing at that moment.
     */
    private Handler uiHandler;
    private ImageView replayIcon;


    /**
     * The gesture detector sees each touch first, and normal view dispatch runs only when it
     * reports the event unconsumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return gestureDetector.onTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    //声音，亮度调节
    private SeekBar seekBar;
    private LinearLayout gestureOverlay;
    private ImageView gestureIcon;
    private GestureDetector gestureDetector = null;

    private boolean isAdjustingBrightness = false;//是否调节亮度
    /**
     * Kept on the 0–255 scale of the system brightness setting, seeded from that setting in
     * onCreate and clamped by adjustBrightness.
     */
    private float brightness = 0;

    private boolean isAdjustingVolume = false;//是否调节音量
    /**
     * A float, so that small swipe steps add up between whole volume steps. It is seeded from the
     * current music volume.
     */
    private float volume = 0;
    /**
     * The system brightness read in onCreate, used as the starting value for brightness.
     */
    private int savedBrightness;

    /**
     * On touch-down it picks which control a swipe drives. On mostly vertical scrolls it hands
     * each step to adjustBrightness or adjustVolume.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // 判断滑动时为调整音量还是亮度
            int left = Math.round(playerView.getWidth() / 3f);
            isAdjustingBrightness = false;
            isAdjustingVolume = false;
            if (left > e.getX()) {
                isAdjustingBrightness = true;
                gestureIcon.setImageResource(R.mipmap.brightness);
            } else if ((left * 2) < e.getX()) {
                isAdjustingVolume = true;
                gestureIcon.setImageResource(R.mipmap.volume);
            }

            Log.i("TEST===========", "onDown");

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            Log.i("TEST===========", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);
            // Direction is judged on the whole movement since the down event, while the adjustment
            // itself uses the per-step distanceY.
            float xDistance = e2.getX() - e1.getX();
            float yDistance = e2.getY() - e1.getY();

            if (Math.abs(xDistance) > Math.abs(yDistance)) {
                // 水平滑动
            } else {

                // 垂直滑动
                // 调整亮度和声音
                if (isAdjustingBrightness) {
                    // distanceY is the previous y minus the current y, so moving the finger up
                    // gives a positive step and raises the value.
                    adjustBrightness(distanceY);
                }
                if (isAdjustingVolume) {
                    adjustVolume(distanceY);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * A full-height swipe spans the whole 0–255 range. With height 1080 and distanceY 54,
     * brightness rises by 12.75.
     */
    private void adjustBrightness(float distanceY) {

        seekBar.setMax(255);
        gestureOverlay.setVisibility(View.VISIBLE);
        int height = playerView.getHeight();
        brightness += ((distanceY / height) * 255F);
        // 判断亮度边界
        if (brightness > 255) {
            brightness = 255;
        } else if (brightness < 0) {
            brightness = 0;
        }

        if (isAdjustingBrightness) {
            seekBar.setProgress((int) brightness);
            // 调整亮度效果
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Window brightness takes 0–1, so 127.5 becomes 0.5. Only this window changes; the
            // system setting is not written.
            layoutParams.screenBrightness = brightness * (1f / 255f);
            getWindow().setAttributes(layoutParams);
        }
    }

    private AudioManager audioManager = null;

    /**
     * Scales the step to the music stream's maximum, the same way as brightness. With max 15,
     * height 1080 and distanceY 72, volume rises by 1.0.
     */
    private void adjustVolume(float distanceY) {
        // 调整声音
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        seekBar.setMax(maxVolume);

        gestureOverlay.setVisibility(View.VISIBLE);
        int height = playerView.getHeight();
        volume += ((distanceY / height) * maxVolume);
        // 判断调整边界
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        if (isAdjustingVolume) {
            // The cast truncates, so 7.9 sets level 7, but volume keeps the fraction for the next
            // step. Flag 0 shows no system volume UI.
            seekBar.setProgress((int) volume);
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        // The rest of onCreate reads this bean with no null check, so the activity expects the
        // "playback" extra.
        playBackBean = getIntent().getParcelableExtra("playback");
        // 隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playerView = findViewById(R.id.playerView);
        playStateIcon = findViewById(R.id.iv_play_state);
        loadingView = findViewById(R.id.loadView);
        replayIcon = findViewById(R.id.iv_replay);
        epgBar = findViewById(R.id.epg_bar_back);
        seekBar = findViewById(R.id.seek_bar);
        gestureOverlay = findViewById(R.id.ll_overlay);
        gestureIcon = findViewById(R.id.iv_gesture_icon);

        // The seek bar only displays progress, and the gesture code sets that progress.
        seekBar.setEnabled(false);

        // Rebuffering after the first load posts a message here with a 2000 ms delay, so the
        // spinner shows only if playback has not resumed by then.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (loadingView != null) {

                    if (!CacheManager.getInstance().isPlaying()) {
                        loadingView.show();
                    }
                }
            }
        };

        // 声音管理对象
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());


        try {
            // If the setting is missing, the exception is caught and brightness stays 0.
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightness = savedBrightness;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // init runs before the player view is attached and before play is called.
        CacheManager.getInstance().init();
        CacheManager.getInstance().setPlayerView(playerView, new CacheManager.PlayerListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only errors whose source exception text contains that marker show the error
                // message; other errors are not handled here.
                if (error.getSourceException() != null) {
                    if (error.getSourceException().toString().contains("PlaylistStuckException")) {
                        if (loadingView != null) {
                            loadingView.showError(getString(R.string.eip));
                        }
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // IDLE has no break, so it falls through into the BUFFERING handling.
                    case Player.STATE_IDLE://播放器空闲状态
                        logger.debug("showLoadView666");
                    case Player.STATE_BUFFERING:
                        logger.debug("showLoadView11111");
                        // Pending delayed messages are cleared, so at most one loading message is
                        // outstanding at a time.
                        uiHandler.removeCallbacksAndMessages(null);

                        if (!CacheManager.getInstance().isStopped()) {

                            logger.debug("showLoadView11111________111");

                            // The first load shows the spinner at once; later buffering goes
                            // through the delayed message instead.
                            if (CacheManager.getInstance().isFirstLoad()) {
                                logger.debug("showLoadView11111________2222222");

                                if (loadingView != null) {
                                    loadingView.show();
                                }

                            } else {

                                logger.debug("showLoadView11111________3333333333");

                                uiHandler.sendEmptyMessageDelayed(10086, 2000);

                            }
                        }

                        // replayIcon becomes visible once a bar seek settles, OK starts a new
                        // time, or a new intent arrives. Throughout this listener it is the
                        // condition for touching the bar clock and the pause icon.
                        if (replayIcon.getVisibility() == View.VISIBLE) {
                            epgBar.pauseClock();
                        }


                        break;
                    case Player.STATE_READY:
                        logger.debug("Player.STATE_READY----------");
                        // After the first READY, later buffering takes the delayed path.
                        CacheManager.getInstance().setFirstLoad(false);

                        uiHandler.removeCallbacksAndMessages(null);
                        // 隐藏loadingView
                        loadingView.hide();
                        // 缓冲完成受才能播放所以在这里开始计时
                        if (replayIcon.getVisibility() == View.VISIBLE) {
                            if (playWhenReady) {
                                epgBar.pauseAutoPlay();
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        loadingView.hide();
                        break;
                }

                if (replayIcon.getVisibility() == View.VISIBLE) {

                    logger.debug("playbackState=" + playbackState);
                    logger.debug("playWhenReady=" + playWhenReady);

                    // The pause icon shows only when playback is paused and not buffering, and the
                    // loading view is hidden so the two never overlap.
                    if (!playWhenReady && playbackState != Player.STATE_BUFFERING) {
                        loadingView.hide();
                        playStateIcon.setVisibility(View.VISIBLE);
                    } else {
                        playStateIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A settled seek restarts the stream at the bar's time. Reaching the end releases the
        // player and closes the screen.
        epgBar.setAutoPlayLis(new EpgBarBackView.AutoPlayListener() {
            @Override
            public void onSeekSettled() {
                replayIcon.setVisibility(View.VISIBLE);
                sendPlayInfo();
            }

            @Override
            public void onReachEnd() {
                CacheManager.getInstance().release();
                PlayBackActivity.this.finish();
            }
        });

        liveChannelInfo = new LiveChannelInfo();
        liveChannelInfo.setClassifyId(playBackBean.getClassifyId());
        liveChannelInfo.setId(playBackBean.getId());
        liveChannelInfo.setAlias(playBackBean.getAlias());
        liveChannelInfo.setEpgurl(playBackBean.getEpgurl());
        // The bar's shown time is set here and read back through getCurShowTimeMillis, so
        // showChannel must run before the PlayInfo is built.
        epgBar.showChannel(liveChannelInfo, playBackBean.getStartTime());

        // onCreate, sendPlayInfo and onNewIntent build this payload field for field, so all three
        // must change together.
        PlayInfo playInfo = new PlayInfo();
        playInfo.setPkgName("com.actiontv.tv.mo");
        playInfo.setMac(new PreferenceHelper(activity).getString("user_account"));
        playInfo.setVcode(20260305);
        playInfo.setChannelId(playBackBean.getId());
        playInfo.setTimeZone(ZoneId.systemDefault().getId());
        playInfo.setStartTime(epgBar.getCurShowTimeMillis());
        playInfo.setReqTime(System.currentTimeMillis());

        String playInfoJson = new Gson().toJson(playInfo);

        // The URL-safe alphabet keeps '+' and '/' out of the parameter appended to the URL, and
        // NO_WRAP keeps line breaks out of it.
        String base64Params = Base64.encodeToString(new CryptUtil().ifc_encrypt(playInfoJson).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        // The encoded parameter is appended directly to the epg url, with no separator added here.
        CacheManager.getInstance().play(playBackBean.getEpgurl() + base64Params);
    }

    /**
     * Restarts the stream at the bar's current shown time, using the same request as onCreate. It
     * runs after a seek settles, on OK, and on restart.
     */
    private void sendPlayInfo() {
        PlayInfo playInfo = new PlayInfo();

        playInfo.setPkgName("com.actiontv.tv.mo");
        playInfo.setMac(new PreferenceHelper(activity).getString("user_account"));
        playInfo.setVcode(20260305);
        playInfo.setChannelId(playBackBean.getId());
        playInfo.setTimeZone(ZoneId.systemDefault().getId());
        playInfo.setStartTime(epgBar.getCurShowTimeMillis());
        playInfo.setReqTime(System.currentTimeMillis());


        logger.debug("播放时间=" + playInfo.getStartTime());

        String playInfoJson = new Gson().toJson(playInfo);

        String base64Params = Base64.encodeToString(new CryptUtil().ifc_encrypt(playInfoJson).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        CacheManager.getInstance().play(playBackBean.getEpgurl() + base64Params);
    }

    /**
     * Left empty, so the system back action does nothing. The back key is handled in onKeyDown
     * instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (epgBar != null) {
            // The bar's timers are cancelled before the shared player is released.
            epgBar.cancelTimers();
        }


        logger.debug("ExoPlayBackUtils.getInstance().onDestory()");
        CacheManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.info("onKeyDown =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU://播放菜单
                if (channelMenuDialog == null) {
                    channelMenuDialog = new ChannelMenuDialog(activity, liveChannelInfo, true, 500);
                }
                channelMenuDialog.show();
                // The bar is hidden while the menu dialog is open.
                epgBar.setVisibility(View.INVISIBLE);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // While the menu shows, OK is consumed without acting.
                if (channelMenuDialog != null && channelMenuDialog.isShowing()) {
                    return true;
                }
                // With the bar hidden, OK toggles pause. With it visible, OK replays from the
                // bar's time when canMoveForward allows.
                if (epgBar.getVisibility() != View.VISIBLE) {

                    if (CacheManager.getInstance().isPlaying()) {
                        // The bar clock is paused together with the player, so the shown time does
                        // not run on while paused.
                        epgBar.pauseClock();
                        CacheManager.getInstance().pause();
                    } else {
                        CacheManager.getInstance().resume();
                    }

                } else {
                    if (epgBar.canMoveForward()) {
                        replayIcon.setVisibility(View.VISIBLE);
                        epgBar.resetAutoPlayCountdown();
                        logger.debug("点击了ok 键");
                        sendPlayInfo();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                // Presses that isFastClick flags are consumed and dropped.
                if (ClickUtil.isFastClick()) {
                    return true;
                }

                // The first press only shows the bar. Later presses step it back one minute.
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.rewindOneMinute();

                } else {
                    epgBar.setVisibility(View.VISIBLE);
                    epgBar.requestFocus();
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }

                if (ClickUtil.isFastClick()) {
                    return true;
                }

                // Works like left, but moves forward and does not request focus.
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.forwardOneMinute();
                } else {
                    epgBar.setVisibility(View.VISIBLE);
                }

                return true;
            case KeyEvent.KEYCODE_BACK:
                // The first Back press hides the bar. A second press releases the player and
                // finishes.
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.setVisibility(View.INVISIBLE);
                } else {
                    logger.debug("结束了回看界面");
                    CacheManager.getInstance().release();
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlayBackBean newPlayBackBean = intent.getParcelableExtra("playback");
        // An intent without a "playback" extra is ignored. Otherwise playback restarts in place on
        // the new bean's channel at its start time.
        if (newPlayBackBean != null) {
            playBackBean = newPlayBackBean;
            liveChannelInfo.setClassifyId(playBackBean.getClassifyId());
            liveChannelInfo.setId(playBackBean.getId());
            liveChannelInfo.setAlias(playBackBean.getAlias());
            liveChannelInfo.setEpgurl(playBackBean.getEpgurl());
            // The bar is reset before showChannel, so the old channel's state is cleared first.
            epgBar.reset();
            epgBar.showChannel(liveChannelInfo, newPlayBackBean.getStartTime());
            replayIcon.setVisibility(View.VISIBLE);
            epgBar.resetAutoPlayCountdown();

            PlayInfo playInfo = new PlayInfo();
            playInfo.setPkgName("com.actiontv.tv.mo");
            playInfo.setMac(new PreferenceHelper(activity).getString("user_account"));
            playInfo.setVcode(20260305);
            playInfo.setChannelId(newPlayBackBean.getId());
            playInfo.setTimeZone(ZoneId.systemDefault().getId());
            playInfo.setStartTime(epgBar.getCurShowTimeMillis());
            playInfo.setReqTime(System.currentTimeMillis());

            String playInfoJson = new Gson().toJson(playInfo);

            String base64Params = Base64.encodeToString(new CryptUtil().ifc_encrypt(playInfoJson).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            CacheManager.getInstance().play(playBackBean.getEpgurl() + base64Params);
        }
    }

    @Override
    protected void onStop() {
        // stopPlay is used here rather than release, so onRestart can play again on the same
        // player.
        super.onStop();

        if (epgBar != null) {

            epgBar.reset();
        }

        logger.debug("ExoPlayBackUtils.getInstance().stopPlay");
        CacheManager.getInstance().stopPlay();
    }

    /**
     * onStop stopped playback and emptied the bar, so a return to the screen reloads the bar and
     * plays again from the time it shows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        epgBar.showChannel(liveChannelInfo, epgBar.getCurShowTimeMillis());
        sendPlayInfo();
    }

    /**
     * Finger-up hides the gesture overlay, and every event still goes to the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.debug("onTouchEvent11111111");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 手指从屏幕上抬起时隐藏手势图标
            gestureOverlay.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }
}
