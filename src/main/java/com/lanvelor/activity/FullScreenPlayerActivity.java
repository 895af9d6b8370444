/*
 * Runs a full-screen live TV player. It restores the last channel from preferences, plays it
 * through the shared SessionManager, and lets remote keys, touch gestures and EventBus events
 * switch channels, open menus or start time-shift playback. Channel changes from the arrow keys,
 * number entry, the DEL key and the subscribe dialog are posted as "action_switch_channel" events.
 * onEventMainThread handles them by saving the choice and reloading the stream and its programme
 * guide. Time-shift mode is marked only by playingIcon being visible, and that changes how the
 * keys and player state reports are handled. Several Handlers and three Timers move work onto the
 * main thread, and stopTimers cancels the Timers from onDestroy.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import b.f.c.k.c.d;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.MainMenuDialogFragment;
import com.lanvelor.dialog.SingleChoiceDialogFragment;
import com.lanvelor.dialog.PlaybackExitDialog;
import com.lanvelor.dialog.ChannelOptionsDialog;
import com.lanvelor.dialog.ChannelMenuDialog;
import com.lanvelor.dialog.SubscribeRemindDialog;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.EpgDetailItem;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.EventBusEvent;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.model.PlayBackInfo;
import com.lanvelor.model.PlayBackResp;
import com.lanvelor.model.PlayInfo;
import com.lanvelor.model.RequestPlayBackInfo;
import com.lanvelor.model.SubscribeInfo;
import com.lanvelor.util.ClickUtil;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.PlayerMessages;
import com.lanvelor.util.EpgTimeUtil;
import com.lanvelor.util.SessionManager;
import com.lanvelor.util.CacheManager;
import com.lanvelor.util.ChannelInfoHelper;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.AppUtil;
import com.lanvelor.view.ChannelBar;
import com.lanvelor.view.EpgBarView;
import com.lanvelor.view.NetSpeedBigView;
import com.lanvelor.view.NewLoadingView;
import com.lanvelor.view.NumberSwitchChannelView;
import com.common.util.CryptUtil;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ForceTV全屏播放器Activity
 * ForceTV Full Screen Player Activity
 * 
 * <p>全屏模式下的视频播放器，支持频道切换、节目单查看、时移回看等功能。
 * Full screen video player with channel switching, EPG viewing, time-shift playback and more.</p>
 * 
 * <p><strong>核心功能 | Core Features:</strong></p>
 * <ul>
 *   <li>全屏视频播放 - Full screen video playback</li>
 *   <li>频道上下切换 - Channel up/down switching</li>
 *   <li>数字频道切换 - Number channel switching</li>
 *   <li>节目单查看 - EPG viewing</li>
 *   <li>时移回看 - Time-shift playback</li>
 *   <li>音量亮度调节 - Volume/brightness adjustment</li>
 * </ul>
 * 
 * <p><strong>UI组件 | UI Components:</strong></p>
 * <ul>
 *   <li>PlayerView - 视频播放视图 - Video playback view</li>
 *   <li>ChannelBar - 频道信息条 - Channel info bar</li>
 *   <li>EpgBarView - 节目单视图 - EPG view</li>
 *   <li>NewLoadingView - 加载视图 - Loading view</li>
 *   <li>NumberSwitchChannelView - 数字切换视图 - Number switch view</li>
 *   <li>MainMenuDialogFragment - 主菜单对话框 - Main menu dialog</li>
 * </ul>
 * 
 * <p><strong>事件处理 | Event Handling:</strong></p>
 * <ul>
 *   <li>频道切换事件 - action_switch_channel</li>
 *   <li>回看播放事件 - action_star_playback</li>
 *   <li>预约收视事件 - action_show_subscribe_dialog</li>
 *   <li>对话框超时事件 - action_dislog_time_finish</li>
 * </ul>
 * 
 * @see BaseActivity
 * @see PlayerView
 * @see ChannelBar
 * @see EpgBarView
 */
public class FullScreenPlayerActivity extends BaseActivity {

    // ==================== UI 控件 | UI Controls ====================
    
    /** ExoPlayer 视频播放器视图 - ExoPlayer video player view */
    private PlayerView videoView;
    
    /** 频道信息条 - Channel info bar */
    private ChannelBar channelBar;
    
    /** 加载视图 - Loading view */
    private NewLoadingView loadingView;
    
    /** 网速显示视图（大）- Network speed display view (large) */
    private NetSpeedBigView netSpeedView;
    
    /** 数字切换频道视图 - Number switch channel view */
    private NumberSwitchChannelView channelSwitchView;
    
    /** 错误布局 - Error layout */
    private LinearLayout errorLayout;
    
    /** 错误码文本 - Error code text */
    private TextView errorCodeText;
    
    /** 频道信息文本 - Channel info text */
    private TextView channelInfoText;
    
    /** 正在播放图标 - Playing icon */
    private ImageView playingIcon;
    
    /** 暂停图标 - Pause icon */
    private ImageView pauseIcon;
    
    /** 节目单视图 - EPG bar view */
    private EpgBarView epgBarView;

    // ==================== Handler ====================
    
    /** Toast消息处理器 - Toast message handler */
    private Handler toastHandler;
    
    /** 主线程处理器 - Main thread handler */
    private Handler mainHandler;
    
    /** 数据请求处理器 - Data request handler */
    private Handler dataHandler;
    
    /** SeekBar控件（用于音量/亮度调节显示）- SeekBar for volume/brightness display */
    private SeekBar volumeSeekBar;
    
    /** 手势布局（显示音量/亮度调节）- Gesture layout for volume/brightness adjustment */
    private LinearLayout gestureLayout;
    
    /** 手势图标 - Gesture icon */
    private ImageView gestureIcon;

    // ==================== 数据 | Data ====================
    
    /** 上下文 - Context */
    private Context context;
    
    /** 日志记录器 - Logger */
    private final AppLogger logger = AppLogger.getInstance();
    
    /** 频道Map（按分类ID）- Channel map (by classify ID) */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelMap = MyApplication.channelsByClassify;
    
    /** EPG节目列表 - EPG program list */
    private List<EpgItem> epgItems = new ArrayList<>();

    /** 当前频道 - Current channel */
    private LiveChannelInfo currentChannel = null;
    
    /** 上一个频道（用于频道回切）- Previous channel (for channel return) */
    private LiveChannelInfo previousChannel = null;
    
    // ==================== 定时器 | Timers ====================
    
    /** 倒计时默认值（秒）- Countdown default value (seconds) */
    private int countdownDefault = 1;
    
    /** 倒计时剩余值（秒）- Countdown remaining value (seconds) */
    private int countdownRemaining = 1;
    
    /** 倒计时TimerTask - Countdown TimerTask */
    private TimerTask countdownTask;
    
    /** 倒计时激活标志 - Countdown active flag */
    private boolean countdownActive = false;
    
    /** 隐藏Handler - Hide handler */
    @SuppressLint("HandlerLeak")
    private final Handler hideHandler = new Handler();
    
    /** 定时器 - Timer */
    private Timer hideTimer = new Timer();
    
    /** 数字输入定时器 - Number input timer */
    private Timer numberInputTimer = new Timer();
    
    /** 倒计時Timer - Countdown Timer */
    private Timer countdownTimer;
    
    // ==================== 菜单 | Menu ====================
    
    /** 回看退出对话框 - Playback exit dialog */
    private PlaybackExitDialog playbackExitDialog;
    
    /** 设置菜单弹窗 - Settings menu popup */
    private ChannelMenuDialog settingsMenuPop;
    
    /** 预约提醒对话框 - Subscribe remind dialog */
    private SubscribeRemindDialog subscribeDialog;
    
    // ==================== 时间处理 | Time Processing ====================
    
    /** EPG日期（格式：yyyyMMdd）- EPG date (format: yyyyMMdd) */
    private String epgDate = "";

    /** 手势检测器 - Gesture detector */
    private GestureDetector gestureDetector = null;
    
    /** 是否为亮度调节模式 - Is brightness adjustment mode */
    private boolean isBrightnessMode = false;
    
    /** 原始亮度值 - Original brightness value */
    private int originalBrightness;
    
    /** 亮度级别 - Brightness level */
    private float brightnessLevel = 0;
    
    /** 是否为音量调节模式 - Is volume adjustment mode */
    private boolean isVolumeMode = false;
    
    /** 音量级别 - Volume level */
    private float volumeLevel = 0;
    
    /** 音频管理器 - Audio manager */
    private AudioManager audioManager = null;
    
    /** 播放返回标志 - Playback return pending flag */
    private boolean isPlaybackReturnPending;

    /**
     * 播放指定URL
     * Play the given URL
     * 
     * @param playUrl 播放URL - Play URL
     */
    private void playMedia(String playUrl) {
        // The "Ready to go!" text set here is also matched in setNetSpeedText, which shows it as
        // is instead of adding the speed suffix, so a new stream never shows the old stream's
        // speed while loading.
        if (netSpeedView != null) {
            netSpeedView.setNetSpeed("Ready to go!");
        }
        showLoading(true);
        // Hides any error panel that onErrorCode showed for the previous stream. The STATE_READY
        // branch of the player listener hides it again once the new stream is ready.
        errorLayout.setVisibility(View.INVISIBLE);
        // The URL goes to the shared SessionManager. Results come back later through the
        // PlayerListener bound in onCreate as state changes, error codes, speed text and toast
        // codes.
        SessionManager.getInstance().playUrl(playUrl);
    }

    /**
     * 播放当前频道
     * Play current channel
     */
    private void playCurrentChannel() {
        if (netSpeedView != null) {
            netSpeedView.setNetSpeed("Ready to go!");
        }
        showLoading(true);
        errorLayout.setVisibility(View.INVISIBLE);
        // Plays whatever currentChannel holds at the moment of the call, so callers set
        // currentChannel first. reloadCurrentChannel and loadDefaultChannel only get here with a
        // non-null channel.
        SessionManager.getInstance().playChannel(currentChannel);
        // Drops the cached settings menu, because showSettingsDialog builds a ChannelMenuDialog
        // bound to the channel that was current when it was made. The next settings request then
        // builds one for the channel now playing.
        if (settingsMenuPop != null) {
            settingsMenuPop = null;
        }
    }

    /**
     * 打开点播播放器（回看播放）
     * Open VOD player (time-shift playback)
     * 
     * @param playBackInfo 回看信息 - Playback info
     */
    private void openVodPlayer(PlayBackInfo playBackInfo) {
        try {
            // Only the p2purl of the response is used. An empty or null value leaves the live
            // player untouched and clears the pending flag, so onResume will not call resume.
            String p2purl = playBackInfo.getP2purl();

            if (TextUtils.isEmpty(p2purl)) {
                isPlaybackReturnPending = false;
                return;
            }
            // Set before startActivity so that onPause, which runs as the VOD screen covers this
            // one, pauses the live session, and onResume resumes it once when the user comes back.
            isPlaybackReturnPending = true;
            dataHandler.sendEmptyMessage(2);

            Intent intent = new Intent(FullScreenPlayerActivity.this, VodPlayerActivity.class);

            // The VOD screen gets a VideoInfosDTO under the "videoInfo" extra. Only its p2purl is
            // set here.
            DramaDetailBean.VideoInfosDTO videoInfosDTO = new DramaDetailBean.VideoInfosDTO();

            videoInfosDTO.setP2purl(p2purl);
            intent.putExtra("videoInfo", videoInfosDTO);
            startActivity(intent);

        } catch (Exception e) {
            // Any exception while building or starting the intent clears the flag, so later
            // onPause and onResume calls leave the live session alone.
            isPlaybackReturnPending = false;
            logger.debug(e.toString());
        }
    }
    
    /**
     * 处理回看响应
     * Handle playback response
     * 
     * @param result 响应JSON字符串 - Response JSON string
     */
    private void handlePlaybackResponse(String result) {
        // Reached through dataHandler message 10006, so it runs on the main thread and may show a
        // toast directly. The string is the raw reply that requestPlayback got from the request
        // helper.
        PlayBackResp playBackResp = new Gson().fromJson(result, PlayBackResp.class);
        // A non-zero ret_code and a missing data object take the same path: message 2 to
        // dataHandler after one second, plus the "not recorded" toast.
        if (playBackResp.getRet_code() != 0) {
            dataHandler.sendEmptyMessageDelayed(2, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }

        PlayBackInfo playBackInfo = playBackResp.getData();

        if (playBackInfo == null) {
            dataHandler.sendEmptyMessageDelayed(2, 1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        
        openVodPlayer(playBackInfo);
    }

    /**
     * 停止音乐播放（避免与播放器冲突）
     * Stop music playback (avoid conflict with player)
     */
    private void stopMusicPlayback() {
        // Broadcasts the standard music-service pause action with the command "stop", so a music
        // player that listens for it stops before live audio starts. A failure to send is only
        // printed.
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.music.musicservicecommand.pause");
            intent.putExtra("command", "stop");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新加载当前频道
     * Reload current channel
     */
    @SuppressLint("UseSparseArrays")
    private void reloadCurrentChannel() {
        // Loads the guide for the newly set currentChannel before playback starts.
        // updateChannelInfo(true) below calls refreshEpgDate again for the same channel.
        refreshEpgDate();
        logger.debug("showLoadView5555");
        showLoading(true);
        updateChannelInfo(true);
        if (currentChannel == null) {
            // Fallback when no channel is set: the first channel of the default classify group.
            // get(0) requires that group to exist and hold at least one channel.
            currentChannel = MyApplication.channelsByClassify.get(AppConstants.ClassifyIds.defaultId).get(0);
        }
        if (currentChannel != null) {
            playCurrentChannel();
        }
    }
    
    /**
     * 发送网速到UI线程
     * Post network speed to UI thread
     * 
     * @param speed 网速字符串 - Network speed string
     */
    private void postNetSpeed(String speed) {
        // Posts to the UI thread because only that thread may change views. The PlayerListener's
        // onNetSpeed calls this, and its calling thread is not fixed by the code here.
        runOnUiThread(() -> setNetSpeedText(speed));
    }
    
    /**
     * 垂直切换频道（遥控器上下键）
     * Switch channel vertically (remote control up/down keys)
     * 
     * @param isUp true-切换到上一个频道, false-切换到下一个频道
     */
    private void switchChannelVertical(boolean isUp) {
        // Needs a current channel and loaded channel data. The list searched is the current
        // channel's own classify group, so up and down never leave that group.
        if (this.currentChannel == null || MyApplication.liveChannelData == null || this.channelMap == null) {
            return;
        }
        List<LiveChannelInfo> liveChannelInfos = channelMap.get(currentChannel.getClassifyId());
        if (liveChannelInfos == null || liveChannelInfos.isEmpty()) {
            return;
        }
        // Arms the countdown. The task from startCountdownTimer decrements countdownRemaining on
        // each one-second tick and posts message 0 to hideHandler when it reaches zero.
        countdownActive = true;
        // Channels are matched by display name. If no entry matches, selIndex stays 0, so the move
        // is computed from the first entry.
        int selIndex = 0;
        for (int i = 0; i < liveChannelInfos.size(); i++) {
            if (liveChannelInfos.get(i).getDname().equals(this.currentChannel.getDname())) {
                selIndex = i;
                break;
            }
        }
        // Up wraps around: with five channels, index 0 goes to 4. Down does not wrap: at index 4,
        // nextIndex 5 is out of range, so index 4 is posted again, and onEventMainThread treats
        // that as the same channel and only refreshes the guide.
        if (isUp) {
            selIndex = selIndex - 1 >= 0 ? selIndex - 1 : liveChannelInfos.size() - 1;
        } else {
            int nextIndex = selIndex + 1;
            selIndex = nextIndex < liveChannelInfos.size() ? nextIndex : selIndex;
        }
        // countdownDefault is 1, so the next timer tick brings the count to zero and the hide
        // message goes out about one second later.
        this.countdownRemaining = countdownDefault;
        // Only posts the request. onEventMainThread does the switch: it records the previous
        // channel, saves the new one to preferences and reloads playback.
        EventBus.getDefault().post(new EventBusEvent("action_switch_channel", liveChannelInfos.get(selIndex)));
    }

    /**
     * 调节亮度
     * Adjust brightness
     * 
     * @param distance 调节距离 - Adjustment distance
     */
    private void setBrightness(float distance) {
        // The same seek bar shows both gestures, so each call resets its maximum to the 0..255
        // brightness scale.
        volumeSeekBar.setMax(255);
        gestureLayout.setVisibility(View.VISIBLE);
        // 根据屏幕高度计算滑动时改变的亮度值,注意高度应该是子视图的高度
        //获取滑动的距离，distance有正负之分
        brightnessLevel += distance / videoView.getHeight() * 255.0f;
        // A full-height swipe changes the level by 255. On a 1080 px tall view, a distance of 108
        // adds 108 / 1080 * 255 = 25.5. The accumulated value is then clamped to 0..255.
        if (brightnessLevel > 255) {
            brightnessLevel = 255;
        } else if (brightnessLevel < 0) {
            brightnessLevel = 0;
        }
        // onScroll calls this only when onDown picked brightness mode, so the seek bar and the
        // window follow the clamped level during the swipe.
        if (isBrightnessMode) {
            volumeSeekBar.setProgress((int) brightnessLevel);
            //改变亮度
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window brightness runs from 0 to 1, so a level of 127.5 becomes 0.5. Only this
            // window's brightness changes; the system setting read in onCreate is left as it was.
            params.screenBrightness = brightnessLevel * (1 / 255.0f);
            getWindow().setAttributes(params);
        }
    }

    /**
     * 调节音量
     * Adjust volume
     * 
     * @param distance 调节距离 - Adjustment distance
     */
    private void setVolume(float distance) {
        // Uses the music stream's own maximum, so a full-height swipe covers the whole range. With
        // a maximum of 15 on a 1080 px view, a 216 px swipe adds 216 / 1080 * 15 = 3.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        gestureLayout.setVisibility(View.VISIBLE);
        // 根据屏幕高度计算滑动时改变的声音大小值,注意高度应该是子视图的高度
        //获取滑动的距离，distance有正负之分
        volumeLevel += distance / videoView.getHeight() * maxVolume;
        // volumeLevel is a float, so small swipe steps add up across onScroll calls. Only the
        // truncated int reaches the seek bar and the stream.
        if (volumeLevel > maxVolume) {
            volumeLevel = maxVolume;
        } else if (volumeLevel < 0) {
            volumeLevel = 0;
        }
        if (isVolumeMode) {
            volumeSeekBar.setProgress((int) volumeLevel);
            // Flags of 0 set the stream volume without showing the system volume panel or playing
            // a sound.
            if (audioManager != null) {
                //改变声音大小
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volumeLevel, 0);
            }
        }
    }

    /**
     * 手势监听器
     * Gesture listener
     * 
     * <p>处理视频界面的手势操作：</p>
     * <ul>
     *   <li>左侧滑动 - 调节亮度</li>
     *   <li>右侧滑动 - 调节音量</li>
     *   <li>单击 - 显示主菜单</li>
     * </ul>
     */
    class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 按下(1次)
        public boolean onDown(MotionEvent e) {
            // 开始位置，判断手指在视频 左/中/右
            int thirdWidth = Math.round(videoView.getWidth() / 3f);
            // Both modes are cleared on every touch down, so a touch in the middle third picks
            // neither and its scrolls change nothing. On a 1920 px wide view, thirdWidth is 640: x
            // below 640 picks brightness, x above 1280 picks volume.
            isBrightnessMode = false;
            isVolumeMode = false;
            // 判断调节模式
            if (thirdWidth > e.getX()) {
                // 调节亮度
                isBrightnessMode = true;
                gestureIcon.setImageResource(R.drawable.stb_ic_sys_sb_light); //设置亮度图标
            } else if (thirdWidth * 2 < e.getX()) {
                // 调节声音
                isVolumeMode = true;
                gestureIcon.setImageResource(R.drawable.stb_ic_sys_sb_volume);   //设置音量图标
            }
            Log.i("TEST===========", "onDown");
            return super.onDown(e);
        }

        // 滑动
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY 上滑为正，上滑正时候加大。负数时减小。
            //右侧上下滑动要加大音量，越大声越大。反之要减小音量
            //左侧上下滑动要加大亮度，越大亮度值越高。反之要减小亮度
            Log.i("TEST===========", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);

            // GestureDetector gives distanceY as the previous y minus the current y, so moving the
            // finger up yields a positive value that raises brightness or volume.
            if (isBrightnessMode) {
                setBrightness(distanceY);
            }
            if (isVolumeMode) {
                setVolume(distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // 按下(1次)
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        //确认单击
        public boolean onSingleTapConfirmed(MotionEvent e) {
            logger.debug("点击回调慢点");
            // A confirmed single tap, one that is not part of a double tap, opens or re-shows the
            // main menu the same way the OK key does in live mode.
            showMainMenuFromTap();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * 处理屏幕触摸事件
     * Handle screen touch event
     * 
     * <p>将触摸事件分发给手势检测器处理</p>
     * 
     * @param ev 触摸事件 - Touch event
     * @return true-事件已处理, false-未处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        logger.debug("dispatchTouchEvent11111111");
        // Every touch goes to the gesture detector before normal dispatch. When the detector
        // reports the event handled, it is not passed on to child views.
        return gestureDetector.onTouchEvent(ev) ? gestureDetector.onTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /**
     * 处理触摸事件
     * Handle touch event
     * 
     * @param event 触摸事件 - Touch event
     * @return true-事件已处理, false-未处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.debug("onTouchEvent11111111");
        // Only events that no view consumed reach this method, so the overlay is hidden here for
        // touches that ended on the activity itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 手指离开屏幕时，隐藏mVolumeBrightnessLayout
            gestureLayout.setVisibility(View.GONE);
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 延迟显示主菜单（若尚未显示）
     * Show the main menu after a short delay if it is not shown yet
     */
    public void showMainMenu(){
        // The 100 ms delay lets a menu dismissed just before this call be removed first (the back
        // key, the timeout and playback start do this), so the tag lookup no longer finds it. A
        // new menu is built with the channel current when the delay ends.
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment mainMenuDialog = getFragmentManager().findFragmentByTag("mainMenuDialog");
                if (mainMenuDialog == null) {
                    MainMenuDialogFragment.newInstance(currentChannel).show(getFragmentManager(), "mainMenuDialog");
                }
            }
        }, 100);
    }
    
    /**
     * 初始化Handler
     * Initialize Handlers
     */
    @SuppressLint("HandlerLeak")
    private void initHandlers(){
        // Maps the player codes forwarded by onMessageCode to fixed toast texts; codes without a
        // case show nothing. The Handler uses the looper of the thread that calls initHandlers,
        // which is the main thread via onCreate.
        toastHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PlayerMessages.NEXT_SOURCE:
                        Toast.makeText(context, PlayerMessages.Toasts.forCode11, Toast.LENGTH_SHORT).show();
                        break;
                    case PlayerMessages.NO_SOURCE:
                        Toast.makeText(context, PlayerMessages.Toasts.forCode12, Toast.LENGTH_SHORT).show();
                        break;
                    case PlayerMessages.ALL_SOURCES_FAILED:
                        Toast.makeText(context, PlayerMessages.Toasts.forCode13, Toast.LENGTH_LONG).show();
                        break;
                    case PlayerMessages.STREAM_ENDED:
                        Toast.makeText(context, PlayerMessages.Toasts.forCode14, Toast.LENGTH_LONG).show();
                        break;
                    case PlayerMessages.USER_URL:
                        Toast.makeText(context, PlayerMessages.Toasts.forCode15, Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Message 301 comes from the number-entry timer, 400 hides the channel bar, and 10086 is
        // the delayed loading check queued by the buffering branch of onPlayerStateChanged.
        mainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 301: {
                        // Reads the typed digits and clears the view, then switches only if
                        // findChannelByOrder returns a visible channel with that seq. An unknown
                        // number is dropped with no message.
                        String numStr = channelSwitchView.getOrderStr();
                        channelSwitchView.clear();
                        LiveChannelInfo liveChannelInfo = findChannelByOrder(numStr);
                        if (liveChannelInfo != null) {
                            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", liveChannelInfo));
                        }
                        break;
                    }
                    case 400:
                        updateChannelInfo(false);
                        break;
                    case 10086:
                        // Playback may have started by the time this delayed check runs, so
                        // loading is shown only when the session still reports not playing.
                        // STATE_READY removes this message while it is pending.
                        if (null != loadingView && !SessionManager.getInstance().isPlaying()) {
                            showLoading(true);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        //data handler
        dataHandler = new Handler(){
            // 10005 runs requestPlayback with the RequestPlayBackInfo in obj, and 10006 passes the
            // reply string to handlePlaybackResponse. Both run on the main looper, so the
            // synchronous request call in requestPlayback also runs there.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10005:
                        requestPlayback((RequestPlayBackInfo)msg.obj);
                        break;
                    case 10006:
                        handlePlaybackResponse((String)msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * 初始化视图
     * Initialize views
     */
    private void initViews(){

        // All views are looked up here, before startCountdownTimer and the PlayerListener bound in
        // onCreate can touch them.
        videoView = findViewById(R.id.pv_tab_livebroad);
        netSpeedView = findViewById(R.id.netSpeedView);
        channelBar = findViewById(R.id.channel_bar);
        // Each time the channel bar is dismissed, onChannelBarDismiss clears the number-entry
        // view, so the next digit starts a new number.
        channelBar.setOnDismissListener(() -> onChannelBarDismiss());
        loadingView = findViewById(R.id.loading);
        channelSwitchView = findViewById(R.id.channel_number_switch);
        errorLayout = findViewById(R.id.error_layout);
        errorCodeText = findViewById(R.id.error_code);
        channelInfoText = findViewById(R.id.channel_info_text);
        epgBarView = findViewById(R.id.epg_bar_view);
        playingIcon = findViewById(R.id.icon_playing);
        pauseIcon = findViewById(R.id.icon_pause);

        volumeSeekBar = findViewById(R.id.exo_progress_live);
        gestureLayout = findViewById(R.id.gesture_layout);
        gestureIcon = findViewById(R.id.gesture_icon);

        // Disabled so that touches cannot drag it. setBrightness and setVolume set its maximum and
        // progress so it mirrors the gesture level.
        volumeSeekBar.setEnabled(false);

        epgBarView.setAutoPlayLis(new EpgBarView.AutoPlayListener() {
            @Override
            public void onAutoPlay() {
                // EpgBarView calls this through its auto-play hook. Nothing happens unless the
                // current selection is playable.
                if (epgBarView.isSelectionPlayable()) {
                    // A visible playingIcon is what puts the screen in time-shift mode. Number
                    // keys are then ignored, up and down stop switching channels, and back asks
                    // before returning to live.
                    playingIcon.setVisibility(View.VISIBLE);

                    // Builds the same PlayInfo as requestPlayUrl, the OK-key branch and
                    // onNewIntent: package name, account from preferences, version code, channel
                    // id, device zone id, the EPG bar's shown time as the start, and the request
                    // time.
                    PlayInfo playInfo = new PlayInfo();
                    playInfo.setPkgName("com.example.liveplayer");

                    playInfo.setMac(new PreferenceHelper(context).getString("user_account"));
                    playInfo.setVcode(20260305);
                    playInfo.setChannelId(currentChannel.getId());
                    playInfo.setTimeZone(ZoneId.systemDefault().getId());
                    playInfo.setStartTime(epgBarView.getCurShowTimeMillis());
                    playInfo.setReqTime(System.currentTimeMillis());

                    logger.debug("播放时间=" + playInfo.getStartTime());

                    // The JSON passes through ifc_encrypt, and the result's bytes are taken in the
                    // platform's default charset before Base64 encoding.
                    String json = new Gson().toJson(playInfo);

                    String encryptedJson = new CryptUtil().ifc_encrypt(json);

                    // URL_SAFE and NO_WRAP make '-' and '_' replace '+' and '/' in the encrypted
                    // payload, with no line breaks, before it is appended to the channel's URL.
                    String encodedJson = Base64.encodeToString(encryptedJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

                    // The encoded payload is appended directly to the channel's epgurl with no
                    // separator. epgurl must therefore already end exactly where the payload
                    // belongs.
                    playMedia(currentChannel.getEpgurl() + encodedJson);

                }
            }
        });
    }
    
    /**
     * 频道条隐藏事件
     * Channel bar dismiss event
     */
    private void onChannelBarDismiss() {
        channelSwitchView.clear();
    }

    /**
     * 订阅提醒对话框隐藏事件
     * Subscribe dialog dismiss event
     * 
     * <p>当预约对话框关闭且已确认时，发送频道切换事件</p>
     * 
     * @param subscribeInfo 订阅信息 - Subscribe info
     */
    private void onSubscribeDismiss(SubscribeInfo subscribeInfo,DialogInterface dialogInterface){
        // Only a confirmed reminder switches to the subscribed channel. Closing it any other way
        // leaves the current channel playing.
        if (subscribeDialog.isConfirmed()) {
            EventBus.getDefault().post(new EventBusEvent("action_switch_channel", subscribeInfo.getChannelInfo()));
        }
    }

    /**
     * 找到频道通过频道顺序号
     * Find channel by channel order
     * 
     * <p>通过频道顺序号（seq）在频道列表中查找对应的频道，
     * 并排除被屏蔽的频道。</p>
     * 
     * @param order 频道顺序号 - Channel order
     * @return 匹配的频道信息，未找到返回null - Matching channel info, null if not found
     */
    private LiveChannelInfo findChannelByOrder(String order) {
        // Scans allChannels for the first channel whose seq equals the typed text. Because the
        // match is on text, "07" and "7" are different numbers.
        LiveChannelInfo liveChannelInfo = null;
        if (MyApplication.allChannels == null) {
            return null;
        }
        for (LiveChannelInfo candidate : MyApplication.allChannels) {
            // The loop breaks at the first seq match even when that channel is hidden. A hidden
            // match therefore yields null rather than a later visible channel with the same seq.
            if (!order.equals(candidate.getSeq())) {
                continue;
            } else {
                if (!MyApplication.hiddenChannels.containsKey(candidate.getSeq())) {
                    liveChannelInfo = candidate;
                }
            }
            break;
        }
        return liveChannelInfo;
    }

    /**
     * 启动数字输入定时器
     * Schedule number input timer
     * 
     * <p>2.5秒后按已输入的频道号切换频道</p>
     */
    private void scheduleNumberHide() {
        // Each digit cancels the previous timer, so the switch fires 2.5 s after the last key.
        // Typing 1, 2 and 3 one second apart sends a single 301, 2.5 s after the 3.
        if (numberInputTimer != null) {
            numberInputTimer.cancel();
        }
        // The task runs on the Timer's background thread, so it only posts 301. mainHandler then
        // reads the digit view on the main thread.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 发送消息来切换频道
                mainHandler.sendEmptyMessage(301);
            }
        };
        // A cancelled java.util.Timer cannot schedule again, so each call creates a new one and
        // stores it for the next cancel.
        Timer newTimer = new Timer();
        newTimer.schedule(task, 2500);
        numberInputTimer = newTimer;
    }

    /**
     * 更新EPG栏
     * Update EPG bar
     * 
     * <p>设置频道信息和EPG节目信息：</p>
     * <ul>
     *   <li>计算当前播放进度</li>
     *   <li>查找当前节目和下一节目</li>
     *   <li>更新频道栏显示</li>
     * </ul>
     */
    private void updateEpgBar() {
        // Name, seq and icon are always set, so the bar and the number view show the channel even
        // when no guide is loaded.
        ChannelBarEpgInfo channelBarEpgInfo = new ChannelBarEpgInfo();
        channelBarEpgInfo.setChannelName(currentChannel.getDname());
        channelBarEpgInfo.setChannelOrder(currentChannel.getSeq());
        channelBarEpgInfo.setChannelIcon(currentChannel.getIco());
        try {
            // Walks epgItems in order. Once an item is marked current, the next item's title
            // becomes the next programme and the loop stops; a current item at the end leaves the
            // next programme unset.
            if (epgItems != null && epgItems.size() > 0) {
                boolean currentFound = false;
                for (int j = 0; j < epgItems.size(); j++) {
                    EpgItem epgItem = epgItems.get(j);
                    if (currentFound) {
                        //下一个节目
                        channelBarEpgInfo.setNextProgram(epgItem.getTitle());
                        break;
                    }
                    // Only items whose time text splits into more than two parts on "-" are
                    // checked. The parts are not used further; start and end come from
                    // getStartTime and getEndTime.
                    String[] timeParts = epgItem.getTime().split("-");
                    if (timeParts.length > 2) {
                        long startTime = epgItem.getStartTime();
                        long now = System.currentTimeMillis();
                        long endTime = epgItem.getEndTime();
                        // Example: start 20:00, end 21:00, now 20:15 gives a duration of 3,600,000
                        // ms and progress (int)(0.5 + 900,000 / 3,600,000 * 100) = 25.
                        long duration = endTime - startTime;

                        // An end before the start is treated as current without checking now, and
                        // the progress uses absolute values. Start 1,000,000, end 400,000 and now
                        // 1,300,000 give |duration| 600,000 and progress (int)(0.5 + 300,000 /
                        // 600,000 * 100) = 50.
                        if (duration < 0) {

                            channelBarEpgInfo.setStartProgram(epgItem.getTitle());
                            long absDuration = Math.abs(duration);
                            channelBarEpgInfo.setEpgProgress((int) (0.5 + (((float) Math.abs(now - startTime) / (float) absDuration * 100f))));

                            currentFound = true;

                        } else {
                            // The bounds are strict, so a programme that starts or ends exactly at
                            // now is not current.
                            if (startTime < now && endTime > now) {
                                //当前节目及其进度
                                channelBarEpgInfo.setStartProgram(epgItem.getTitle());
                                channelBarEpgInfo.setEpgProgress((int) (0.5 + (((float) (now - startTime) / (float) duration * 100f))));
                                currentFound = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
           // An exception is only printed. Fields set before it are kept, and the bar is still
           // updated below.
           e.printStackTrace();
        }

        // Besides the channel bar, the number view is shown with seq and name on every guide
        // refresh, including the one after each channel switch.
        channelBar.setEpgInfo(channelBarEpgInfo);
        channelSwitchView.show(channelBarEpgInfo.getChannelOrder(), channelBarEpgInfo.getChannelName());
    }

    /**
     * 按数字键
     * On number key pressed
     * 
     * <p>处理数字键输入：</p>
     * <ul>
     *   <li>构建频道号</li>
     *   <li>查找对应频道</li>
     *   <li>显示数字切换界面</li>
     *   <li>启动定时器</li>
     * </ul>
     * 
     * @param num 按键数字（0-9）- Number key (0-9)
     */
    private void onNumberKey(String num) {
        // Digits are ignored during time-shift playback, so number entry cannot switch channels
        // away from a time-shift stream.
        if(playingIcon.getVisibility() == View.VISIBLE){
            return;
        }
        // An open main menu is closed first so that the number entry is not covered.
        MainMenuDialogFragment mainMenuDialog = (MainMenuDialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");
        if (mainMenuDialog != null) {
            mainMenuDialog.dismissAllowingStateLoss();
        }
        // If the channel bar is up, it is hidden and any pending digits are cleared, so this key
        // starts a new number.
        if (channelBar.getVisibility() == View.VISIBLE) {
            channelBar.setVisibility(View.INVISIBLE);
            channelSwitchView.clear();
        }
        String numStr = channelSwitchView.getOrderStr();
        logger.debug("numStr=" + numStr);
        // With four digits already typed, the new key is shown alone with the maxi_channel_number
        // text. Otherwise "12" plus "3" looks up "123" and shows that channel's name, or the same
        // text when no visible channel has that seq.
        if (numStr.length() >= 4) {
            channelSwitchView.show(num, getString(R.string.maxi_channel_number));
        } else {
            LiveChannelInfo liveChannelInfo = findChannelByOrder(numStr + num);
            if (liveChannelInfo != null) {
                channelSwitchView.show(numStr + num, liveChannelInfo.getDname());
            } else {
                channelSwitchView.show(numStr + num, getString(R.string.maxi_channel_number));
            }
        }
        // Restarts the 2.5 s timer. The switch itself repeats the lookup from the view's digits in
        // mainHandler's 301 case.
        scheduleNumberHide();
    }

    /**
     * 显示主菜单（单击或确认键）
     * Show main menu (tap or OK key)
     * 
     * <p>显示主菜单并设置超时定时器</p>
     */
    private void showMainMenuFromTap() {
        // updateChannelInfo(false) dismisses the channel bar before the menu shows. Without a
        // channel, no menu is shown.
        updateChannelInfo(false);
        if (currentChannel == null) {
            return;
        }

        // An existing menu fragment under the tag is shown again through a transaction instead of
        // adding a second one with the same tag.
        Fragment fragment = getFragmentManager().findFragmentByTag("mainMenuDialog");
        if (fragment != null) {

            FragmentTransaction transaction = this.getFragmentManager().beginTransaction(); //获得fragmentMannager对象
            transaction.show(fragment); //显示上次替换的Fragment
            // A plain commit throws if it runs after the activity's state has been saved, unlike
            // commitAllowingStateLoss.
            transaction.commit(); //关闭此次替换事务
        } else {
            MainMenuDialogFragment.newInstance(currentChannel).show(getFragmentManager(), "mainMenuDialog");
        }
        mainHandler.sendEmptyMessageDelayed(123, 3000);
    }

    /**
     * 显示设置菜单
     * Show settings dialog
     */
    public void showSettingsDialog(){
        // Dismisses the channel bar first. The dialog is reused until playCurrentChannel clears
        // it, so it keeps the channel it was built with until the next playback start.
        updateChannelInfo(false);

        if (currentChannel == null) {
            return;
        }
        if (settingsMenuPop == null) {
            settingsMenuPop = new ChannelMenuDialog(context, currentChannel, false, 500);
        }
        settingsMenuPop.show();
        // The EPG bar is hidden while the settings menu is up.
        epgBarView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示频道选项对话框
     * Show channel options dialog
     */
    @SuppressLint("NewApi")
    private void showChannelOptions(){
        if (currentChannel != null) {
            // Opened by the menu key in live mode. Each press creates a new dialog for the current
            // channel.
            new ChannelOptionsDialog(this).showChannel(currentChannel);
        }
    }

    /**
     * 显示订阅对话框
     * Show subscribe dialog
     * 
     * @param subscribeInfo 订阅信息 - Subscribe info
     */
    private void showSubscribeDialog(SubscribeInfo subscribeInfo) {
        // One SubscribeRemindDialog is kept, but its dismiss listener is replaced on each call so
        // that it captures the latest SubscribeInfo.
        if (subscribeDialog == null) {
            subscribeDialog = new SubscribeRemindDialog(context);
        }
        subscribeDialog.setOnDismissListener(dialogInterface -> onSubscribeDismiss(subscribeInfo,dialogInterface));
        subscribeDialog.showInfo(subscribeInfo);
    }

    /**
     * 设置网速文本
     * Set network speed text
     * 
     * @param netData 网速数据 - Network speed data
     */
    private void setNetSpeedText(String netData) {
        // Texts containing "-", the startup text and the player_help_str6 text are shown as they
        // are. Any other value is taken as a bare speed number and gets the network_speed_desc
        // suffix added.
        if (netData.contains("-") || netData.equals("Ready to go!") || netData.equals(getString(R.string.player_help_str6))) {
            netSpeedView.setNetSpeed(netData);
        } else {
            netSpeedView.setNetSpeed(netData + getString(R.string.network_speed_desc));
        }
    }

    /**
     * 显示加载视图
     * Show loading view
     * 
     * @param isShowView true-显示, false-隐藏
     */
    private void showLoading(boolean isShowView) {
        // Always posted to the UI thread, so the player and timer callbacks can call it. The speed
        // view is shown and hidden together with the loading view.
        runOnUiThread(new Runnable() {
            public void run() {
                if (isShowView) {
                    loadingView.show(getString(R.string.live_loading));
                    netSpeedView.setVisibility(View.VISIBLE);
                } else {
                    netSpeedView.setVisibility(View.GONE);
                    loadingView.hide();
                }
            }
        });
    }

    /**
     * 显示提示吐司
     * Show toast message
     * 
     * @param text 提示文本 - Toast text
     */
    private void showToast(String text) {
        // Builds a custom toast from the melayu_toast layout, placed against the right edge with
        // an x offset of 50 and a y offset of 500 pixels.
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.melayu_toast, null);
        TextView messageView = view.findViewById(R.id.toast_message);
        messageView.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }
    
    /**
     * 处理返回键
     * Handle back pressed
     * 
     * <p>返回键在onKeyDown中处理，这里不做任何事</p>
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    /**
     * 更新频道信息
     * Update channel information
     * 
     * @param needShowBar true-刷新EPG, false-隐藏频道条
     */
    private void updateChannelInfo(boolean needShowBar) {
        // Does nothing when there is no channel. true reloads today's guide, which ends in
        // updateEpgBar; false only dismisses the channel bar.
        if (currentChannel == null) {
            return;
        }
        if (needShowBar) {
            refreshEpgDate();
        }else {
            channelBar.dismiss();
        }
    }

    /**
     * 刷新EPG日期
     * Refresh EPG date
     * 
     * <p>更新为当日日期</p>
     */
    public void refreshEpgDate() {
        // Produces an eight-character yyyyMMdd string in the device's zone and locale. loadEpg
        // detects that length and appends the current time.
        this.epgDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        loadEpg(this.epgDate);
    }

    /**
     * 加载EPG节目单
     * Load EPG program guide
     * 
     * <p>按频道别名和换算后的日期请求EPG JSON数据（优先使用缓存），
     * 解析节目列表后更新EPG栏；频道无别名时清空节目列表。</p>
     * 
     * @param epgDate EPG日期（格式：yyyyMMdd）- EPG date (format: yyyyMMdd)
     */
    public void loadEpg(String epgDate) {

        if (currentChannel == null) {
            logger.debug("getEpgIfNoneCacheRequest  now_video == null");
            return;
        }
        logger.debug("getEpgIfNoneCacheRequest  now_video.getAlias()" + currentChannel.getAlias());

        String alias = currentChannel.getAlias();
        // A channel with no alias has no guide, so the list is cleared and the bar shows only the
        // channel's own fields.
        if (TextUtils.isEmpty(alias)) {
            epgItems.clear();
            updateEpgBar();
            return;
        }
        // An eight-character date gets the current time added, so the zone conversion below gets a
        // full "yyyyMMdd HH:mm" value. Near midnight, this lets the channel's date differ from the
        // local date.
        if (epgDate.length() == 8) {
            epgDate = epgDate + " " + EpgTimeUtil.currentTime();
        }
        // Converts from the local zone to the channel's zone, which is chosen by alias and
        // classify id. Only the first eight characters, the yyyyMMdd part, are kept to name the
        // guide file.
        String channelEpgDate = EpgTimeUtil.convertZone(epgDate, DateTimeFormatter.ofPattern("yyyyMMdd HH:mm"), EpgTimeUtil.localZone(), EpgTimeUtil.channelZone(currentChannel.getAlias(), (currentChannel.getClassifyId() + "")));
        if (channelEpgDate.length() > 8) {
            channelEpgDate = channelEpgDate.substring(0, 8);
        }
        String epgPath = alias + "/" + channelEpgDate + ".json";

        String epgUrl;

        // Classify id 124 uses alternateEpgBaseUrl and every other id uses epgBaseUrl. Both are
        // followed by alias, "/", the converted date and ".json".
        if (currentChannel.getClassifyId() == 124) {
            epgUrl = AppConstants.alternateEpgBaseUrl + epgPath;
        }else {
            epgUrl = AppConstants.epgBaseUrl + epgPath;
        }
        logger.info("getOrder=" + currentChannel.getSeq() +
                ",channelName =" + currentChannel.getDname());
        logger.info("epgUrl=" + epgUrl);

        // The chain gets the URL, this activity, the IF_NONE_CACHE_REQUEST constant, a key made by
        // prefixing "new_" to the URL, a span of 7 * 24 * 3600 * 1000 = 604,800,000 ms (seven
        // days), and a callback holding the converted date, alias and classify id as text.
        b.f.c.a_2.c(epgUrl).w(this)
                .c(b.f.c.c.b_2.IF_NONE_CACHE_REQUEST)
                .b("new_" + epgUrl)
                .d(7 * 24 * 3600 * 1000L)
                .f(new EpgCallback(channelEpgDate, alias, currentChannel.getClassifyId() + ""));
    }

    /**
     * Captures the converted date, alias and classify id when the request is made. Time conversion
     * therefore uses the channel that was current when loadEpg ran, but the results go into the
     * activity's shared epgItems.
     */
    private class EpgCallback extends b.f.a.b_2<EpgInfo> {
        private String channelAlias;
        private String epgDate;
        private String classifyId;

        public EpgCallback(String epgDate, String channelAlias, String classifyId) {
            this.epgDate = epgDate;
            this.channelAlias = channelAlias;
            this.classifyId = classifyId;
        }

        @Override
        public void b(b.f.c.j.d<EpgInfo> response) {
            // This override discards the guide and redraws the bar with channel fields only.
            epgItems.clear();
            updateEpgBar();
        }

        @Override
        public void c(b.f.c.j.d<EpgInfo> response) {
            // A null EpgInfo or list clears the guide. Otherwise the list replaces epgItems, and
            // each item's time text is rewritten to the local zone from the captured date, alias
            // and classify id.
            EpgInfo epgInfo = response.a();
            if (epgInfo == null || epgInfo.getEpgList() == null) {
                epgItems.clear();
            } else {
                // epgItems now refers to the parsed list itself, so a later clear() empties that
                // same list object.
                epgItems = epgInfo.getEpgList();
                for (EpgItem epgItem : epgItems) {
                    epgItem.setTime(EpgTimeUtil.convertEpgTime(this.epgDate, epgItem.getTime(), EpgTimeUtil.localZone(), channelAlias, classifyId));

                }
            }
            updateEpgBar();
        }

        @Override
        public void e(d<EpgInfo, ? extends d> response) {
            // Only delegates to the superclass.
            super.e(response);
        }

        @Override
        public void g(b.f.c.j.d<EpgInfo> response) {
            // Same handling as c, so the guide and bar update in the same way whichever of the two
            // overrides the superclass calls.
            EpgInfo epgInfo = response.a();
            if (epgInfo == null || epgInfo.getEpgList() == null) {
                epgItems.clear();
            } else {
                epgItems = epgInfo.getEpgList();
                for (EpgItem epgItem : epgItems) {
                    epgItem.setTime(EpgTimeUtil.convertEpgTime(this.epgDate, epgItem.getTime(), EpgTimeUtil.localZone(), channelAlias, classifyId));
                }
            }
            updateEpgBar();
        }
    }
    
    /**
     * Activity创建
     * Activity creation
     * 
     * <p>初始化内容：</p>
     * <ul>
     *   <li>保持屏幕常亮并禁止截屏</li>
     *   <li>初始化Handler和View</li>
     *   <li>启动倒计时</li>
     *   <li>初始化ExoPlayer</li>
     *   <li>恢复上次播放的频道</li>
     * </ul>
     * 
     * @param savedInstanceState 保存的状态 - Saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers, dialogs and PreferenceHelper calls below all use context, so it is set
        // before initHandlers.
        context = this;
        // The new instance is dropped at once; only the constructor's side effects count.
        new ForceTV();
        // Stops other music before the layout and player are set up.
        stopMusicPlayback();
        setContentView(R.layout.activity_full_screen_player);
        //android禁止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the window's content out of screenshots and off displays that are not
        // secure.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Handlers must exist before the views and timers, because the countdown task, the number
        // timer and the player callbacks post to them.
        initHandlers();
        initViews();
        // The tick only counts down after switchChannelVertical arms it, but on every tick it
        // hides the loading view once the player is ready.
        startCountdownTimer();
        // The menu appears 100 ms later and reads currentChannel then, after restoreLastChannel at
        // the end of onCreate has set it.
        showMainMenu();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starts the volume gesture from the current music volume, so the first swipe moves up or
        // down from there.
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, new PlayerGestureListener());
        try {
            // The brightness gesture starts from the system value on the 0..255 scale. If the
            // setting is missing, the level stays 0 and the first left swipe starts from dark.
            originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightnessLevel = originalBrightness;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
        // 初始化ExoPlayer
        SessionManager.getInstance().init();
        // Bound before restoreLastChannel starts playback, so the first state changes, errors and
        // speed readings reach this listener.
        SessionManager.getInstance().bindPlayer(videoView, new SessionManager.PlayerListener() {
            @Override
            public void onNetSpeed(String netData) {
                postNetSpeed(netData);
            }
            @Override
            public void onRequestPlay() {
                // Rebuilds the encrypted URL from the EPG bar's current position and plays it.
                requestPlayUrl();
            }
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only logs the cause for each error type. No view changes here; the error panel
                // comes from onErrorCode.
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        logger.info("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        logger.info("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        logger.info("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                        break;
                }
            }
            @Override
            public void onErrorCode(String code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = code;
                        logger.debug("result=" + result);
                        // Keeps at most the first five "|"-separated fields. "a|bb|c|d|e|f" has
                        // field lengths 1+2+1+1+1 plus 4 separators = 10, so the text becomes
                        // "a|bb|c|d|e".
                        String[] fields = result.split("\\|");
                        if (fields != null && fields.length > 5) {
                            int keptLength = fields[0].length() + fields[1].length() + fields[2].length() + fields[3].length() + fields[4].length() + 4;
                            result = result.substring(0, keptLength);
                        }
                        errorLayout.setVisibility(View.VISIBLE);
                        errorCodeText.setText("errorCode:" + result);
                        // Names the channel that is current when the error panel is filled in.
                        channelInfoText.setText(currentChannel.getId() + "  " + currentChannel.getDname());
                        errorLayout.setVisibility(View.VISIBLE);
                        // Loading and speed views are hidden so the error panel is the only status
                        // shown.
                        showLoading(false);
                    }
                });
            }
            @Override
            public void onMessageCode(int code) {
                // Forwards the code to toastHandler, which shows toasts for the known codes on the
                // main thread.
                toastHandler.sendEmptyMessage(code);
            }

            @Override
            public void onPlayInfo(String info, int bitrate) {
                runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (!TextUtils.isEmpty(info)) {
                             // Shows bitrate, "-" and info: 2000 and "abc" give "2000-abc". An
                             // empty info leaves the bar unchanged.
                             channelBar.setPlayType(bitrate + "-" + info);
                         }
                     }
                 });
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // STATE_IDLE has no break, so it runs the buffering branch below as well.
                switch (state) {
                    case Player.STATE_IDLE:
                        logger.debug("showLoadView666");
                    case Player.STATE_BUFFERING:
                        logger.debug("showLoadView11111");
                        // In time-shift mode, buffering clears every pending mainHandler message,
                        // including a queued 301 or 10086. After the first load, a finished
                        // earlier buffer (resume after pause) shows loading at once; otherwise
                        // 10086 checks again after 2 s.
                        if(playingIcon.getVisibility() == View.VISIBLE){
                            mainHandler.removeCallbacksAndMessages(null);
                            if(!CacheManager.getInstance().isFirstLoad()){//判断引擎是不是首次加载play
                                logger.debug("showLoadView11111________111");
                                if(CacheManager.getInstance().isBuffered()){//判断是不是引擎已经缓冲完毕，不是首次缓冲.Pause之后再次播放的时候
                                    logger.debug("showLoadView11111________2222222");
                                    if(null != loadingView){
                                        showLoading(true);
                                    }
                                }else{
                                    logger.debug("showLoadView11111________3333333333");
                                    mainHandler.sendEmptyMessageDelayed(10086,2000);
                                }
                            }
                            // The EPG bar's position stops while the stream buffers. STATE_READY
                            // resumes it when playWhenReady is true.
                            epgBarView.pauseProgress();
                        }else {
                            // In live mode, loading is shown on every idle or buffering report.
                            if (null != loadingView) {
                                showLoading(true);
                            }
                        }
                        break;
                    case Player.STATE_READY:
                        logger.debug("onPlayerStateChanged STATE_READY");
                        //隐藏错误界面
                        errorLayout.setVisibility(View.INVISIBLE);

                        //隐藏加载界面
                        showLoading(false);
                        // Marks the first load done, which changes the time-shift buffering branch
                        // above from then on.
                        CacheManager.getInstance().setFirstLoad(false);

                        // Cancels a pending delayed check so it cannot show loading after playback
                        // is ready.
                        mainHandler.removeMessages(10086);
                        if(playingIcon.getVisibility() == View.VISIBLE){
                            if(playWhenReady){
                                epgBarView.resumeProgress();
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        showLoading(false);
                        break;
                    default:
                        break;
                }
                // Runs after the switch for every state. In time-shift mode, a player that is
                // paused and not buffering hides loading and shows the pause icon; every other
                // case hides the pause icon.
                if(playingIcon.getVisibility() == View.VISIBLE) {
                    logger.debug("playbackState="+state);
                    logger.debug("playWhenReady="+playWhenReady);
                    if(!playWhenReady && state != Player.STATE_BUFFERING){
                        showLoading(false);
                        pauseIcon.setVisibility(View.VISIBLE);

                    }else{
                        pauseIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        logger.debug("ExoLivePlayerUtils.getInstance().getExoPlayerState()="+SessionManager.getInstance().getExoPlayerState());
        // The channel is chosen and started last, once views, handlers and the player listener
        // exist.
        restoreLastChannel();
    }

    /**
     * 恢复上次播放的频道
     * Restore last played channel
     */
    private void restoreLastChannel() {
        // The saved classify id falls back to defaultId when empty. A saved value that is not
        // numeric throws from parseInt.
        int classifyId = AppConstants.ClassifyIds.defaultId;

        String savedClassifyId = new PreferenceHelper(context).getString("save_classify_id");

        if (!TextUtils.isEmpty(savedClassifyId)) {
            classifyId = Integer.parseInt(savedClassifyId);
        }

        logger.info("save classifyId =" + classifyId);

        String channelNameStr = new PreferenceHelper(context).getString("save_channel_name");
        String channelIdStr  = new PreferenceHelper(context).getString("save_channel_id");

        logger.info("save channelNameStr =" + channelNameStr);

        boolean foundById = false;
        // Searches only when the saved group exists and is non-empty. Otherwise currentChannel
        // stays null, and loadDefaultChannel picks the default group's first channel.
        if(channelMap != null && channelMap.get(classifyId) != null && !channelMap.get(classifyId).isEmpty()) {

            // With a saved name, the saved id is tried first and wins. Without an id match, the
            // first channel with the same display name is used, and no match leaves currentChannel
            // null. With no saved name, the group's first channel is used.
            if (!TextUtils.isEmpty(channelNameStr)) {
                //先比较ID，如果相同就以ID为准
                for (LiveChannelInfo liveChannelInfo: channelMap.get(classifyId)
                ) {

                    if (channelIdStr != null && channelIdStr.equals(liveChannelInfo.getId())) {
                        currentChannel = liveChannelInfo;
                        foundById = true;
                        break;
                    }
                }
                if (!foundById) {
                    for (LiveChannelInfo liveChannelInfo: channelMap.get(classifyId)
                    ) {

                        if (channelNameStr.equals(liveChannelInfo.getDname())) {
                            currentChannel = liveChannelInfo;
                            break;
                        }
                    }
                }

            } else {
                currentChannel = channelMap.get(classifyId).get(0);
            }
        }

        // A restored channel whose seq is in hiddenChannels is replaced by the first channel of
        // the default group.
        if (currentChannel != null && MyApplication.hiddenChannels.containsKey(currentChannel.getSeq())) {
            currentChannel = channelMap.get(AppConstants.ClassifyIds.defaultId).get(0);
        }

        // Shows loading, loads the guide when a channel is set, fills in the default channel if
        // needed, and starts playback.
        loadDefaultChannel();
    }

    /**
     * 启动倒计时定时器
     * Start countdown timer
     * 
     * <p>每秒执行一次：</p>
     * <ul>
     *   <li>倒计时激活时递减，为0时向hideHandler发送消息</li>
     *   <li>播放器就绪时在主线程隐藏加载视图</li>
     * </ul>
     */
    private void startCountdownTimer() {
        // The task runs on the Timer's background thread, first one second after scheduling and
        // then every second until stopTimers cancels the Timer.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // With countdownRemaining reset to 1, the first tick brings it to 0, sends message
                // 0 to hideHandler and disarms the countdown until the next channel step.
                if (countdownActive) {
                    countdownRemaining--;

                    if (countdownRemaining <= 0) {
                        hideHandler.sendEmptyMessage(0);
                        countdownActive = false;
                    }
                }

                // View checks have to run on the UI thread, so the ready check and the hiding are
                // posted there on each tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionManager.getInstance().isPlayerReady()) {
                            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };

        countdownTimer.schedule(countdownTask, 1000, 1000);

    }

    /**
     * 加载默认频道
     * Load default channel
     * 
     * <p>如果currentChannel为空则加载默认分类的第一个频道</p>
     */
    @SuppressLint("UseSparseArrays")
    private void loadDefaultChannel() {

        // Same steps as reloadCurrentChannel except its first refreshEpgDate.
        // updateChannelInfo(true) loads the guide only when a channel was already set, so a
        // channel filled in below is played without a guide request here.
        logger.debug("showLoadView4444");
        showLoading(true);
        updateChannelInfo(true);
        if (currentChannel == null) {
            // channelMap is the map read from MyApplication.channelsByClassify when the activity
            // was built. A missing or empty default group makes this throw.
            currentChannel = channelMap.get(AppConstants.ClassifyIds.defaultId).get(0);
        }
        if (currentChannel != null) {
            playCurrentChannel();
        }
    }

    /**
     * 请求回看地址
     * Request playback
     * 
     * @param bean 回看请求信息 - Playback request info
     */
    private void requestPlayback(RequestPlayBackInfo bean) {

        // Sends mtype, category id, date and time as JSON through the app's request helper. The
        // returned string goes to handlePlaybackResponse as message 10006; a JSON error skips the
        // request and no reply is posted.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mtype", AppUtil.mtype);
            jsonObject.put("cateid", bean.getPbid());
            jsonObject.put("date", bean.getDate());
            jsonObject.put("time", bean.getTime());
            String result = MyApplication.getInstance().getRequestHelper().request(jsonObject);
            Message msg = new Message();
            msg.what = 10006;
            msg.obj = result;
            dataHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onRequestPlay. Builds the PlayInfo from currentChannel and the EPG bar's shown
     * time, encrypts it, Base64-encodes it and plays epgurl with the payload appended.
     */
    private void requestPlayUrl(){
        PlayInfo playInfo = new PlayInfo();
        playInfo.setPkgName("com.example.liveplayer");

        playInfo.setMac(new PreferenceHelper(context).getString("user_account"));
        playInfo.setVcode(20260305);
        playInfo.setChannelId(currentChannel.getId());
        playInfo.setTimeZone(ZoneId.systemDefault().getId());
        // The start time is whatever position the EPG bar shows, so the URL asks for playback from
        // that point.
        playInfo.setStartTime(epgBarView.getCurShowTimeMillis());
        playInfo.setReqTime(System.currentTimeMillis());

        logger.debug("播放时间="+playInfo.getStartTime());

        String json = new Gson().toJson(playInfo);

        String encryptedJson = new CryptUtil().ifc_encrypt(json);

        String encodedJson = Base64.encodeToString(encryptedJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

        playMedia(currentChannel.getEpgurl() + encodedJson);
    }

    @Override
    protected void onDestroy() {

        // Releases the EPG bar and then the shared session taken through getInstance, undoing the
        // init and bindPlayer calls from onCreate.
        if (epgBarView != null) {
            epgBarView.release();
        }

        SessionManager.getInstance().release();
        stopTimers();
        super.onDestroy();
    }

    /**
     * 停止定时器
     * stop timer
     */
    private void stopTimers() {
        // Cancelling a Timer stops its future runs. channelBar.release and hiding the loading view
        // follow, and any exception is only printed.
        try {
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            if (numberInputTimer != null) {
                numberInputTimer.cancel();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            channelBar.release();
            showLoading(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus事件接收
     * EventBus event receiver
     * 
     * <p>主要事件类型：</p>
     * <ul>
     *   <li>action_switch_channel - 频道切换</li>
     *   <li>action_star_playback - 开始回看</li>
     *   <li>action_dislog_time_finish - 对话框超时</li>
     *   <li>action_show_subscribe_dialog - 显示预约对话框</li>
     * </ul>
     * 
     * @param event 事件对象 - Event object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        switch (event.eventAction){
            case "action_switch_channel":
                LiveChannelInfo liveChannelInfo = (LiveChannelInfo) event.eventModel1;
                if (null != liveChannelInfo) {
                    // A switch to the channel already playing, compared by display name, only
                    // reloads the guide; playback is not restarted. currentChannel must be
                    // non-null here.
                    if (liveChannelInfo.getDname().equals(currentChannel.getDname())) {
                        updateChannelInfo(true);
                        // For the alternate classify group, the event's channel object replaces
                        // currentChannel and is saved, so that group's entry becomes the
                        // remembered one without restarting playback.
                        if (liveChannelInfo.getClassifyId() == AppConstants.ClassifyIds.alternateId) {
                            currentChannel = liveChannelInfo;
                            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
                            preferenceHelper.putString("save_classify_id", String.valueOf(liveChannelInfo.getClassifyId()));
                            preferenceHelper.putString("save_channel_name", currentChannel.getDname());
                            preferenceHelper.putString("save_channel_id", currentChannel.getId());
                        }
                    } else {
                        // previousChannel is what the DEL key jumps back to. The saved classify
                        // id, name and id are what restoreLastChannel reads on the next start.
                        previousChannel = currentChannel;
                        currentChannel = liveChannelInfo;
                        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
                        preferenceHelper.putString("save_classify_id", String.valueOf(liveChannelInfo.getClassifyId()));
                        preferenceHelper.putString("save_channel_name", currentChannel.getDname());
                        preferenceHelper.putString("save_channel_id", currentChannel.getId());
                        logger.info("switch classifyId=" + currentChannel.getClassifyId() + ",name=" + currentChannel.getDname());
                        reloadCurrentChannel();
                    }
                }
                // Every switch event, even one with a null channel, queues the main menu. It
                // appears only if no menu fragment is present when the delay ends.
                showMainMenu();
                break;
            case "action_star_playback":
                // Set so that onPause and onResume pause and resume the live session around the
                // playback screen.
                isPlaybackReturnPending = true;

                DialogFragment mainMenuDialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag("mainMenuDialog");
                // A visible main menu is closed, and a new one is queued 100 ms later.
                if (null != mainMenuDialog && !mainMenuDialog.isHidden()) {
                    mainMenuDialog.dismissAllowingStateLoss();
                    showMainMenu();

                }
                // The playback screen gets a PlayBackBean with the programme's start time and its
                // channel's classify id, alias, id and epgurl. onNewIntent reads a bean under the
                // same "playback" key.
                EpgDetailItem epgDetailItem = (EpgDetailItem) event.eventModel1;
                    PlayBackBean playBackBean = new PlayBackBean();
                    playBackBean.setStartTime(epgDetailItem.getStartTime());
                    playBackBean.setClassifyId(epgDetailItem.getChannelInfo().getClassifyId());
                    playBackBean.setAlias(epgDetailItem.getChannelInfo().getAlias());
                    playBackBean.setId(epgDetailItem.getChannelInfo().getId());
                    playBackBean.setEpgurl(epgDetailItem.getChannelInfo().getEpgurl());
                Intent intent = new Intent(context, PlayBackActivity.class);
                    intent.putExtra("playback", playBackBean);
                    startActivity(intent);
            break;
            case "action_dislog_time_finish":
                DialogFragment timedOutMenuDialog = (DialogFragment) getFragmentManager()
                        .findFragmentByTag("mainMenuDialog");
                // Handled like a visible menu on playback start: the menu is dismissed and a new
                // one is queued.
                if (null != timedOutMenuDialog && !timedOutMenuDialog.isHidden()) {
                    timedOutMenuDialog.dismissAllowingStateLoss();
                    showMainMenu();
                }
            break;
            case "action_show_subscribe_dialog":
                    // Confirming the reminder switches to the subscribed channel through
                    // onSubscribeDismiss.
                    showSubscribeDialog((SubscribeInfo) event.eventModel1);
            break;
        }
    }

    /**
     * 处理按键事件
     * Handle key down event
     * 
     * <p>支持的按键功能：</p>
     * <ul>
     *   <li>数字键0-9 - 输入频道号</li>
     *   <li>上下箭头 - 切换频道</li>
     *   <li>左右箭头 - 节目单/频道信息</li>
     *   <li>Menu键(82) - 频道选项或设置</li>
     *   <li>F6键(136) - 单选对话框</li>
     *   <li>F8键(138) - 频道信息</li>
     *   <li>确认键(23/66) - 主菜单或回看播放/暂停</li>
     *   <li>删除键(67) - 回到上一个频道</li>
     *   <li>返回键(4) - 关闭节目单/菜单或退出</li>
     * </ul>
     * 
     * @param keyCode 按键代码（KeyEvent.KEYCODE_xxx）- Key code
     * @param event 按键事件 - Key event
     * @return true-事件已处理, false-未处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.info("onKeyDown =" + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                // Each digit case only breaks, so after onNumberKey the key also reaches
                // super.onKeyDown at the end.
                onNumberKey("0");
                break;
            case KeyEvent.KEYCODE_1:
                onNumberKey("1");
                break;
            case KeyEvent.KEYCODE_2:
                onNumberKey("2");
                break;
            case KeyEvent.KEYCODE_3:
                onNumberKey("3");
                break;
            case KeyEvent.KEYCODE_4:
                onNumberKey("4");
                break;
            case KeyEvent.KEYCODE_5:
                onNumberKey("5");
                break;
            case KeyEvent.KEYCODE_6:
                onNumberKey("6");
                break;
            case KeyEvent.KEYCODE_7:
                onNumberKey("7");
                break;
            case KeyEvent.KEYCODE_8:
                onNumberKey("8");
                break;
            case KeyEvent.KEYCODE_9:
                onNumberKey("9");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The ACTION_UP check returns handled for any up event that arrives here, so only
                // down events act.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                //如果SettingsPop打开时，不响应任何按键
                if (settingsMenuPop != null && settingsMenuPop.isShowing()) {
                    return true;
                }
                // With the EPG bar hidden, OK toggles pause and resume in time-shift mode (pausing
                // also freezes the bar's progress) and opens the main menu in live mode.
                if (epgBarView.getVisibility() != View.VISIBLE) {
                    if (playingIcon.getVisibility() == View.VISIBLE) {

                        if (SessionManager.getInstance().isPlaying()) {
                            epgBarView.pauseProgress();
                            SessionManager.getInstance().pause();
                        } else {
                            SessionManager.getInstance().resume();
                        }
                    } else {
                        showMainMenuFromTap();
                    }

                } else {
                    // With the EPG bar shown, OK on a playable entry enters time-shift and plays
                    // from the bar's current position, using the same payload as requestPlayUrl.
                    if (epgBarView.isSelectionPlayable()) {
                        playingIcon.setVisibility(View.VISIBLE);
                        epgBarView.enterTimeShift();

                        PlayInfo playInfo = new PlayInfo();
                        playInfo.setPkgName("com.example.liveplayer");

                        playInfo.setMac(new PreferenceHelper(context).getString("user_account"));
                        playInfo.setVcode(20260305);
                        playInfo.setChannelId(currentChannel.getId());
                        playInfo.setTimeZone(ZoneId.systemDefault().getId());
                        playInfo.setStartTime(epgBarView.getCurShowTimeMillis());
                        playInfo.setReqTime(System.currentTimeMillis());

                        String json = new Gson().toJson(playInfo);

                        String encryptedJson = new CryptUtil().ifc_encrypt(json);

                        String encodedJson = Base64.encodeToString(encryptedJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

                        playMedia(currentChannel.getEpgurl() + encodedJson);

                    }
                }
                // Always returns handled, so the default handling never sees OK or ENTER.
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Channel up and down work only in live mode. In time-shift mode the key just goes
                // on to super.
                if(playingIcon.getVisibility() != View.VISIBLE) {
                    switchChannelVertical(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(playingIcon.getVisibility() != View.VISIBLE) {
                    switchChannelVertical(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // The EPG bar opens only for channels whose epgurl starts with "http", and
                // ClickUtil.isFastClick drops quick repeats. The first press opens the bar and, in
                // live mode, loads this channel; later presses move the selection back.
                if(!TextUtils.isEmpty(currentChannel.getEpgurl()) && currentChannel.getEpgurl().startsWith("http")) {
                    //epg bar
                    if (ClickUtil.isFastClick()) {
                        return true;
                    }
                    if (epgBarView.getVisibility() != View.VISIBLE) {
                        epgBarView.setVisibility(View.VISIBLE);
                        epgBarView.requestFocus();
                        if (playingIcon.getVisibility() != View.VISIBLE) {
                            epgBarView.showChannel(currentChannel);
                        }
                    } else {
                        epgBarView.selectPrevious();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // RIGHT is not the mirror of LEFT. In live mode it only reloads the guide; only in
                // time-shift mode does it open the EPG bar or move the selection forward.
                if (playingIcon.getVisibility() != View.VISIBLE) {
                    updateChannelInfo(true);
                } else {
                    if(!TextUtils.isEmpty(currentChannel.getEpgurl()) && currentChannel.getEpgurl().startsWith("http")) {
                        //epg bar
                        if (ClickUtil.isFastClick()) {
                            return true;
                        }
                        if (epgBarView.getVisibility() != View.VISIBLE) {
                            epgBarView.setVisibility(View.VISIBLE);
                            epgBarView.requestFocus();
                            if (playingIcon.getVisibility() != View.VISIBLE) {
                                epgBarView.showChannel(currentChannel);
                            }
                        } else {
                            epgBarView.selectNext();
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu opens channel options in live mode and the settings dialog during
                // time-shift.
                if (playingIcon.getVisibility() != View.VISIBLE) {
                    showChannelOptions();
                }else{
                    showSettingsDialog();
                }
                break;
            case KeyEvent.KEYCODE_F6:
                showSingleChoiceDialog();
                break;
            case KeyEvent.KEYCODE_F8:
                if (null != currentChannel) {
                    ChannelInfoHelper.show(context, currentChannel);
                }
                break;
            case KeyEvent.KEYCODE_DEL: {
                // DEL posts the previous channel as a switch event. onEventMainThread then stores
                // the current channel as previous, so pressing DEL again toggles between the two.
                if(previousChannel != null){
                    EventBus.getDefault().post(new EventBusEvent("action_switch_channel", previousChannel));
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK:
                // In time-shift mode, back closes the EPG bar first. Otherwise it toggles the exit
                // dialog, which is built once with a listener that returns to live only when
                // confirmed.
                if (playingIcon.getVisibility() == View.VISIBLE) {
                    if (epgBarView.getVisibility() == View.VISIBLE) {
                        epgBarView.setVisibility(View.INVISIBLE);
                    } else {
                        if (playbackExitDialog == null) {
                                playbackExitDialog = new PlaybackExitDialog(context);
                            playbackExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // On confirm: resume a paused session, hide playingIcon before
                                    // playCurrentChannel so later state reports are handled as
                                    // live, restart the live channel, reset the EPG bar and show
                                    // the main menu.
                                    if (playbackExitDialog.isConfirmed()) {
                                        if(!SessionManager.getInstance().isPlaying()){
                                            pauseIcon.setVisibility(View.GONE);
                                            SessionManager.getInstance().resume();
                                        }

                                        playingIcon.setVisibility(View.GONE);
                                        playCurrentChannel();
                                        epgBarView.exitTimeShift();
                                        showMainMenuFromTap();

                                    }
                                }
                            });
                        }
                        // A back press while the dialog is showing hides it. hide() does not fire
                        // the dismiss listener, so this path never returns to live.
                        if(playbackExitDialog.isShowing()){
                            playbackExitDialog.hide();
                                }else {
                                    playbackExitDialog.show();
                                }
                        }
                }else {
                    // In live mode, back closes the EPG bar first, then a visible main menu
                    // (queuing a new one). Only with neither shown does it finish the activity,
                    // since onBackPressed does nothing.
                    if (epgBarView.getVisibility() == View.VISIBLE) {
                        epgBarView.setVisibility(View.INVISIBLE);
                    } else {
                        DialogFragment mainMenuDialog = (DialogFragment) getFragmentManager().findFragmentByTag("mainMenuDialog");
                        if (mainMenuDialog != null && !mainMenuDialog.isHidden()) {
                            mainMenuDialog.dismissAllowingStateLoss();
                            showMainMenu();
                        } else {
                            finish();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Keys whose case breaks, and keys with no case, go on to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with a "playback" bean restarts time-shift at the bean's start time: exit,
        // showChannelAt and enter run in that order, so the bar shows the requested time before
        // the URL is built from it.
        PlayBackBean playBackBean = intent.getParcelableExtra("playback");
        if (null != playBackBean) {
            //回看播放
            epgBarView.exitTimeShift();
            epgBarView.showChannelAt(currentChannel, playBackBean.getStartTime());
            playingIcon.setVisibility(View.VISIBLE);
            epgBarView.enterTimeShift();

            PlayInfo playInfo = new PlayInfo();
            playInfo.setPkgName("com.example.liveplayer");
            playInfo.setMac(new PreferenceHelper(context).getString("user_account"));
            playInfo.setVcode(20260305);
            // The channel id comes from the bean, while the URL prefix still comes from
            // currentChannel's epgurl.
            playInfo.setChannelId(playBackBean.getId());
            playInfo.setTimeZone(ZoneId.systemDefault().getId());
            playInfo.setStartTime(epgBarView.getCurShowTimeMillis());
            playInfo.setReqTime(System.currentTimeMillis());

            String json = new Gson().toJson(playInfo);

            String encryptedJson = new CryptUtil().ifc_encrypt(json);

            String encodedJson = Base64.encodeToString(encryptedJson.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            playMedia(currentChannel.getEpgurl() + encodedJson);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the live session only when another playback screen is opening, as marked by
        // openVodPlayer or action_star_playback. Other pauses leave the stream running.
        if (isPlaybackReturnPending) {
            SessionManager.getInstance().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed on the first resume, so the session is resumed only once per
        // playback screen.
        if (isPlaybackReturnPending) {
            isPlaybackReturnPending = false;
            SessionManager.getInstance().resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("onStop..onStop");
    }

    /**
     * 打开主菜单并传入搜索内容
     * Open main menu with search content
     */
    public void showSearchMenu(String autoStartSearch) {

        // Same as showMainMenuFromTap but carries a search text. A new fragment gets it through
        // newSearchInstance; an existing one gets it as new arguments before it is shown.
        updateChannelInfo(false);
        if (currentChannel == null) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag("mainMenuDialog");
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("search_content", autoStartSearch);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = this.getFragmentManager().beginTransaction(); //获得fragmentMannager对象
            transaction.show(fragment); //显示上次替换的Fragment
            transaction.commit(); //关闭此次替换事务
        } else {
            MainMenuDialogFragment.newSearchInstance(currentChannel,autoStartSearch).show(getFragmentManager(), "mainMenuDialog");
        }
        mainHandler.sendEmptyMessageDelayed(123, 3000);
    }

    /**
     * 显示单选对话框
     * Show single-choice dialog
     */
    public void showSingleChoiceDialog(){
        // Shown on each F6 press as a new fragment under the same tag.
        new SingleChoiceDialogFragment().show(getFragmentManager(), "SingleChoiceDialogFragment");
    }
}
