package com.lanvelor.application;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.AppUtil;
import com.zalmemex.engine.V2Service;
import com.zalmemex.engine.V3Service;
import com.zalmemex.engine.V4Service;
import com.zalmemex.engine.V5Service;
import com.zalmemex.engine.V6Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The process-wide login and channel state. MainActivity fills the containers in place; the
 * players keep references to them, so they are never reassigned. Names that stand for one thing
 * are the same object.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static final Map<Integer, List<LiveChannelInfo>> cateChannelMap = new HashMap<>();
    public static final Map<Integer, List<LiveChannelInfo>> channelsByClassify = cateChannelMap;
    public static final Map<Integer, List<LiveChannelInfo>> liveChannelData = cateChannelMap;
    public static final List<LiveCateInfo> liveCateList = new ArrayList<>();
    public static final Map<String, List<LiveChannelInfo>> epgChannelMap = new HashMap<>();
    public static final List<CateChannelResp> epgCateList = new ArrayList<>();
    public static final List<LiveChannelInfo> allChannelList = new ArrayList<>();
    public static final List<LiveChannelInfo> allChannels = allChannelList;
    /** Channel seq to the password of its locked category. */
    public static final Map<String, String> channelPwdMap = new HashMap<>();
    public static final Map<String, String> hiddenChannels = channelPwdMap;

    private final VideoApi videoApi = new VideoApi();
    private final Set<String> favoriteSet = new HashSet<>();
    private HandlerThread workThread;
    private UserInfo userInfo;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        workThread = new HandlerThread("work");
        workThread.start();
        for (Class<?> engine : new Class<?>[]{V2Service.class, V3Service.class, V4Service.class, V5Service.class, V6Service.class}) {
            ContextCompat.startForegroundService(this, new Intent(this, engine));
        }
    }

    public VideoApi getVideoApi() {
        return videoApi;
    }

    public VideoApi getUserManager() {
        return videoApi;
    }

    public VideoApi getLoginManager() {
        return videoApi;
    }

    public VideoApi getRequestHelper() {
        return videoApi;
    }

    public DataSource.Factory getDataSourceFactory() {
        return new DefaultHttpDataSourceFactory("app/" + AppUtil.getVersionName());
    }

    public HandlerThread getWorkThread() {
        return workThread;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Takes a copy: the argument may be the preferences' own set, or null. */
    public void setFavoriteSet(Set<String> set) {
        favoriteSet.clear();
        if (set != null) favoriteSet.addAll(set);
    }

    /** The favourite channel names in memory (FavoriteManager keeps it and the preferences in step). */
    public Set<String> getFavoriteSet() {
        return favoriteSet;
    }

    public void onLoginSuccess() {
        AppLogger.getInstance().info("login done, user=" + (userInfo == null ? "" : userInfo.getUsername()));
    }

    public void onRelogin() {
        onLoginSuccess();
    }

    /** Before a channel-list load: containers kept from an earlier load stay (MainActivity skips the rebuild); otherwise they start empty. */
    public void prepareChannelData() {
        if (!liveCateList.isEmpty()) return;
        cateChannelMap.clear();
        epgChannelMap.clear();
        epgCateList.clear();
        allChannelList.clear();
        channelPwdMap.clear();
    }

    /** Runs on every Activity stop: keeps the session and the channel data. */
    public void cleanup() {
    }
}
