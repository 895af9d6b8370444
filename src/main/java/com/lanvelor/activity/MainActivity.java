/*
 * Runs the app's startup screen: it checks connectivity, picks a server host, initializes and logs
 * in to the video API, downloads the channel list, builds the shared category and channel
 * collections in MyApplication, then opens NewVodHomeActivity. Blocking API calls run on a
 * HandlerThread through VideoHandler, and each result is sent as a numeric code to mainHandler on
 * the UI thread. mainHandler either advances the sequence (1004 load channels, 1001 parse list,
 * 1006 go home) or shows an error and, for login failures, a LoginDialog. Account logins arrive as
 * EventBus UserEvents and then join the same 1004 → 1001 → 1006 path.
 */
package com.lanvelor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b.f.c.k.c.d;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ConfirmDialog;
import com.lanvelor.dialog.InitAppLoadView;
import com.lanvelor.dialog.LoginDialog;
import com.lanvelor.jni.ErrorCodes;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.ChannelInfoResp;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.LoginCodeEvent;
import com.lanvelor.model.NetworkEvent;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.TvInfoResp;
import com.lanvelor.model.UserEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.NetworkUtil;
import com.lanvelor.util.PreferenceHelper;
import com.lanvelor.util.SessionManager;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity { 

	private AppLogger logger = AppLogger.getInstance();
	private UserEvent userEvent;
	private Activity hostActivity;
	private InitAppLoadView loadView;
	private LoginDialog errorDialog;
	
	private HandlerThread videoThread;
	private VideoHandler videoHandler;
	private TextView  versionText,netErrorText;
	
	private RelativeLayout backgroundLayout;

	/**
	 * Set by checkNetwork; networkReceiver restarts the connection sequence only while this is
	 * false.
	 */
	private boolean networkConnected = false;
	/**
	 * Set by either login path after a zero return code; it gates channel loading on 1004, Wi-Fi
	 * shutdown in onStop and session cleanup in exitApp.
	 */
	private boolean loggedIn = false;
	/**
	 * When true, message 1003 no longer calls MyApplication.onLoginSuccess; set by a relogin or a
	 * TVBusEvent.
	 */
	private boolean reloginDone = false;

	/**
	 * Both handlers, goToVodHome and loadChannelList drop their work when this is true.
	 */
	private boolean stopped = false;
	private boolean wifiOpenedByApp = false;
	/**
	 * Makes VideoHandler's message 1002 work run at most once per activity instance, even though
	 * every message 0 or 5 queues another 1002.
	 */
	private boolean forceTvInitialized = false;
	/**
	 * Blocks overlapping account logins from UserEvent; cleared on login failure or when the
	 * channel list result (1001) arrives.
	 */
	private boolean loginInProgress;

	/**
	 * Domains already handed to the video API as the host, in tryNextHost's first phase.
	 */
	private final Set<String> domainSet = new HashSet<>();
	/**
	 * Domains already sent to resolveDomainIp, in tryNextHost's second phase.
	 */
	private final Set<String> domainIpSet = new HashSet<>();
	/**
	 * Addresses obtained from resolution plus spare IPs already used; a spare IP found here is
	 * skipped.
	 */
	private final Set<String> resolvedAddresses = new HashSet<>();
	/**
	 * Spare IPs already examined in tryNextHost's third phase, whether used or skipped.
	 */
	private final Set<String> triedSpareIps = new HashSet<>();

	/**
	 * Filled by handleChannelList from the server response and read by initChannelData; both lists
	 * must be non-empty before initChannelData runs.
	 */
	private List<CateChannelResp> cateChannels = null;
	private List<ChannelInfoResp> channelInfos = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, the main
	 * thread, so UI work here is safe. Every code in the long case list is treated as a login or
	 * init failure. 101 moves to the next host, 1000 and 1005 show status text, 1001 carries the
	 * channel JSON, 1004 starts the channel download, 1006 opens the home screen, and 107 turns
	 * Wi-Fi on. Any other code is only shown as text.
	 */
	private final Handler mainHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			logger.debug("videoResultHandler what=" + msg.what);
			// Results that arrive after the activity stopped, is finishing, or before the video
			// thread exists are dropped.
			if(stopped || videoHandler == null || isFinishing())return;
			switch (msg.what)
			{
				case 10:
				case 50:
				case 105:
				case 106:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 215:
				case 216:
				case 217:
				case 221:
				case 225:
				case 226:
				case 231:
				case 1012:
					logger.error("登录错误码=" + msg.what);
					// code 10: retry with the saved account if there is one
					if(msg.what == 10){
						String userName = new PreferenceHelper(hostActivity).getString("user_account","");
						String pwd = new PreferenceHelper(hostActivity).getString("user_pwd","");
						if(!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(pwd)){
							// The posted event reaches onEventMainThread(UserEvent), which logs in
							// with the saved account; returning here keeps the error dialog from
							// appearing during that retry.
							EventBus.getDefault().post(new UserEvent(userName,pwd));
							return;
						}
					}
					// A single LoginDialog is created lazily and reused. It is shown only when not
					// already visible, so repeated error codes do not stack dialogs.
					showMessage(ErrorCodes.getMessage(hostActivity, msg.what));
					if(errorDialog == null)errorDialog = new LoginDialog(hostActivity,-1);
					if(!isFinishing() && !isDestroyed() && !errorDialog.isShowing())errorDialog.show();
					break;
				case 101:tryNextHost();break;
				case 1000:showMessage(getResources().getString(R.string.loading_channel_list));break;
				// Clearing the flag first lets a later UserEvent start a new login even if parsing
				// the list fails.
				case 1001:loginInProgress = false;handleChannelList(msg.obj);break;
				// Sent 100 ms after a successful login. A relogin or TVBusEvent that set
				// reloginDone suppresses the success callback.
				case 1003:if(!reloginDone)MyApplication.getInstance().onLoginSuccess();break;
				case 1004:if(loggedIn)loadChannelList();break;
				case 1005:showMessage(getResources().getString(R.string.logging_in));break;
				case 1006:goToVodHome();break;
				case 107:openWifi();break;
				default:
					showMessage(ErrorCodes.getMessage(hostActivity, msg.what));
			}
		}
	};

	/**
	 * Builds the favorites category. The stored string set holds display names. For each name, the
	 * first channel with an equal dname is cloned and retagged with favoriteCateId, so the
	 * original keeps its own category. The list is stored even when empty or when no set is saved.
	 * Example: saved {"A","B"}, where A has seq "5" and B has seq "2", gives favorites [B, A].
	 */
	private void loadFavorites(List<LiveChannelInfo> allChannelList){
		List<LiveChannelInfo> favoriteList = new ArrayList<>();
		SharedPreferences sharedPreferences = hostActivity.getSharedPreferences("FavoriteSet",MODE_PRIVATE);
		Set<String> sharedPreferencesSet = sharedPreferences.getStringSet("isFavoriteChannel",null);
		MyApplication.getInstance().setFavoriteSet(sharedPreferencesSet);
		if(sharedPreferencesSet!=null&&allChannelList!=null){
			for (Iterator it = sharedPreferencesSet.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				for(int i=0;i<allChannelList.size();i++){
					if(key.equals(allChannelList.get(i).getDname())){
						try {
							LiveChannelInfo info = allChannelList.get(i).clone();
							info.setClassifyId(AppConstants.CateIds.favoriteCateId);
							favoriteList.add(info);
						} catch (CloneNotSupportedException e) {
							break;
						}
						break;
					}
				}
			}
		}
		// seq must parse as an int; initChannelData copies it from the channel id.
		Collections.sort(favoriteList, Comparator.comparingInt(lhs -> Integer.parseInt(lhs.getSeq())));
		MyApplication.cateChannelMap.put(AppConstants.CateIds.favoriteCateId, favoriteList);
	}

	/**
	 * Reacts only to connectivity-change broadcasts. It restarts the host sequence when a network
	 * is now connected and the last check found none. Registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context,Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				logger.error("监听到网络变化了");
				if(NetworkUtil.isNetworkConnected(hostActivity) && !networkConnected)startConnecting();
			}
		}
	};
	/**
	 * Tries the root shell command first. The WifiManager call runs only if exec itself throws
	 * IOException, not if the started command fails.
	 */
	private void closeWifi() {
		logger.debug("closeWifi....");
		try {Runtime.getRuntime().exec("su root svc wifi disable");} catch (IOException e) {
			WifiManager wifiManager = (WifiManager) hostActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * Updates networkConnected and the background. On disconnect, the error text and background
	 * appear 5000 ms later, and only if still offline at that point.
	 */
	private void checkNetwork()
	{
		logger.debug("doCheckNet...");
		versionText.setTextColor(ContextCompat.getColor(hostActivity,R.color.version_text_color));
		if (NetworkUtil.isNetworkConnected(hostActivity)){
			networkConnected = true;
			netErrorText.setVisibility(View.INVISIBLE);
			backgroundLayout.setBackground(hostActivity.getResources().getDrawable(R.drawable.bg_main));
		} else {
			networkConnected = false;
			loadView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!networkConnected && netErrorText != null){
						loadView.setVisibility(View.INVISIBLE);
						netErrorText.setVisibility(View.VISIBLE);
						backgroundLayout.setBackground(hostActivity.getResources().getDrawable(R.drawable.bg_network_error));
					}
				}
			},5000);
		}
	}
	
	/**
	 * Requests baseUrl plus the domain tryNextHost just set as currentHost. Both callbacks end by
	 * sending message 0, so the video API init runs whether or not a resolved address was
	 * obtained. Each callback also recreates the video thread if it is missing. removeMessages(0)
	 * keeps a queued init from running twice.
	 */
	private void resolveDomainIp(){
		d request = b.f.c.a_2.n(AppConstants.baseUrl + ErrorCodes.currentHost);
		request.w(this);
		b.f.c.k.b_2 requestB = (b.f.c.k.b_2) request;
		requestB.v(2);
		requestB.f(new b.f.c.d.c_2() {
			@Override
			public void b(b.f.c.j.d<String> response) {
				super.b(response);
				// Callbacks can arrive after the activity has finished; nothing is queued then.
				if(isFinishing() || isDestroyed())return;
				if(videoHandler == null){
					videoThread = new HandlerThread("Video_Handler");
					videoThread.start();
					videoHandler = new VideoHandler(videoThread.getLooper());
				}
				videoHandler.removeMessages(0);
				videoHandler.sendEmptyMessage(0);
			}

			@Override
			public void c(b.f.c.j.d<String> response) {
				if(isFinishing() || isDestroyed())return;
				// The response text, when present, is read as JSON. The data field of the first
				// Answer entry replaces currentHost and is recorded so spare-IP selection can skip
				// it. If parsing fails, currentHost stays the domain name.
				if(!TextUtils.isEmpty(response.a())) {
					try {
						ErrorCodes.currentHost = new JSONObject(response.a()).getJSONArray("Answer").getJSONObject(0).getString("data");
						resolvedAddresses.add(ErrorCodes.currentHost);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(videoHandler == null){
					videoThread = new HandlerThread("Video_Handler");
					videoThread.start();
					videoHandler = new VideoHandler(videoThread.getLooper());
				}
				videoHandler.removeMessages(0);
				videoHandler.sendEmptyMessage(0);
			}
		});
	}
	/**
	 * Reached only from a confirmed exit dialog. The session and video API are torn down only
	 * after a successful login. The 500 ms sleep runs on the calling thread before FinishEvent is
	 * posted and the process is killed.
	 */
	private void exitApp()
	{
		if(loggedIn){
			SessionManager.getInstance().clear();
			MyApplication.getInstance().getVideoApi().quit();
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		EventBus.getDefault().post(new FinishEvent());
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Result 303 is shown for a null or empty string, missing data, or empty category or channel
	 * lists. A non-zero ret_code is re-sent to mainHandler as the message code, so it follows the
	 * same error rules. For example, 10 triggers the saved-account retry.
	 */
	private void handleChannelList(Object channelListJson)
	{
		logger.debug("getChannelList...");
		if(channelListJson == null || TextUtils.isEmpty(((String) channelListJson))){
			showMessage(ErrorCodes.getMessage(hostActivity, 303));
			return;
		}
		TvInfoResp tvInfoResp = new Gson().fromJson((String) channelListJson,TvInfoResp.class);
		int retCode = Integer.parseInt(tvInfoResp.getRet_code());
		if(retCode != 0){
			mainHandler.sendEmptyMessage(retCode);
			return;
		}
		if(tvInfoResp.getData()==null){
			showMessage(ErrorCodes.getMessage(hostActivity, 303));
			return;
		}
		cateChannels = tvInfoResp.getData().getCate_info();
		channelInfos = tvInfoResp.getData().getTv_info();
		if(cateChannels == null || cateChannels.isEmpty() || channelInfos == null || channelInfos.isEmpty()){
			showMessage(ErrorCodes.getMessage(hostActivity, 303));
			return;
		}
		initChannelData();
	}
	
	/**
	 * Waits while BaseActivity's download dialog is showing in blocking mode. Passes any
	 * "destination" extra through, and finishes so Back does not return to this screen.
	 */
	private void goToVodHome()
	{
		if(this.downloadDialog != null && this.downloadDialog.isShowing() && this.downloadDialog.isBlocking())return;
		if(stopped)return;
    Intent intent = new Intent();
    intent.setClass(hostActivity, NewVodHomeActivity.class);
    if(!TextUtils.isEmpty(getIntent().getStringExtra("destination"))){
    	intent.putExtra("destination",getIntent().getStringExtra("destination"));
    }
    startActivity(intent);
    finish();
	}
	
	/**
	 * The static MyApplication collections survive this activity. If liveCateList is already
	 * filled, the build is skipped and the home screen opens. Otherwise: index channels by id,
	 * copy them per category, collect EPG-capable channels, dedupe everything into allChannelList,
	 * add favorites, then build and sort the category list before sending 1006.
	 */
	private void initChannelData()
	{
		logger.debug("initChannelData...");
		if(MyApplication.liveCateList != null && MyApplication.liveCateList.size() > 0){mainHandler.sendEmptyMessage(1006);return;}
		LiveChannelInfo cateChannel = null;
		Map<String,LiveChannelInfo> allChannelMap = new HashMap<>();
		for (ChannelInfoResp channelInfo : channelInfos) {
			// seq becomes the id, so later seq sorts order channels by numeric id, and ids must
			// parse as ints.
			channelInfo.setSeq(channelInfo.getId());
			LiveChannelInfo liveChannel = new LiveChannelInfo();
			liveChannel.setDname(channelInfo.getDname());
			liveChannel.setAlias(channelInfo.getAlias());
			liveChannel.setId(channelInfo.getId());
			liveChannel.setPbid(channelInfo.getPbid());
			liveChannel.setSeq(channelInfo.getSeq());
			liveChannel.setIco(channelInfo.getIcon());
			liveChannel.setEpgurl(channelInfo.getEpgurl());
			liveChannel.setHd(String.valueOf(channelInfo.getHd()));
			liveChannel.setClassifyId(channelInfo.getClassifyId());
			liveChannel.setNote(channelInfo.getNote());
			liveChannel.setType(channelInfo.getType());
			liveChannel.setUrl(channelInfo.getUrl());
			// On a duplicate id, the later entry replaces the earlier one.
			allChannelMap.put(channelInfo.getId(), liveChannel);
		}
		for (CateChannelResp channelCategory : cateChannels) {
			// A category with an empty list gets no cateChannelMap entry here, but the loop below
			// still adds it to liveCateList.
			if(channelCategory.getList().isEmpty())continue;
			List<LiveChannelInfo> liveChannelInfos = new ArrayList<>();
			List<LiveChannelInfo> epgChannelInfos = new ArrayList<>();
			for (int i = 0; i < channelCategory.getList().size(); ++i) {
				// Ids listed in a category but absent from tv_info are dropped.
				if(!allChannelMap.containsKey(channelCategory.getList().get(i).getId()))continue;
				cateChannel = new LiveChannelInfo();
				LiveChannelInfo sourceChannel = allChannelMap.get(channelCategory.getList().get(i).getId());
				cateChannel.setDname(sourceChannel.getDname());
				cateChannel.setAlias(sourceChannel.getAlias());
				cateChannel.setId(sourceChannel.getId());
				cateChannel.setPbid(sourceChannel.getPbid());
				cateChannel.setSeq(sourceChannel.getSeq());
				cateChannel.setIco(sourceChannel.getIco());
				cateChannel.setEpgurl(sourceChannel.getEpgurl());
				cateChannel.setHd(String.valueOf(sourceChannel.getHd()));
				// Each category gets its own copy tagged with its cateid, so a channel in two
				// categories appears twice with different classify ids.
				cateChannel.setClassifyId(Integer.parseInt(channelCategory.getCateid()));
				cateChannel.setNote(sourceChannel.getNote());
				cateChannel.setType(sourceChannel.getType());
				cateChannel.setUrl(sourceChannel.getStringUrl());
				liveChannelInfos.add(cateChannel);
				// A channel counts as EPG-capable only with a positive pbid and an epgurl starting
				// with "http".
				if(cateChannel.getPbid()>0&&!TextUtils.isEmpty(cateChannel.getEpgurl())&&cateChannel.getEpgurl().startsWith("http"))epgChannelInfos.add(cateChannel);
			}
			if(epgChannelInfos.size() > 0){
				Collections.sort(epgChannelInfos, (lhs, rhs) -> {
					if(Integer.parseInt(lhs.getSeq()) <= Integer.parseInt(rhs.getSeq()))return -1;
					return Integer.parseInt(lhs.getSeq()) == Integer.parseInt(rhs.getSeq()) ? 0 : 1;
				});
				// The hidden category keeps its channels in cateChannelMap but is left out of the
				// EPG map and EPG category list.
				if(!channelCategory.getCateid().equals(AppConstants.CateIds.hiddenCateId+"")){
					MyApplication.epgChannelMap.put(channelCategory.getCateid(), epgChannelInfos);
					MyApplication.epgCateList.add(channelCategory);
				}
			}
			Collections.sort(liveChannelInfos, (lhs, rhs) -> {
				if(Integer.parseInt(lhs.getSeq()) <= Integer.parseInt(rhs.getSeq()))return -1;
				return Integer.parseInt(lhs.getSeq()) == Integer.parseInt(rhs.getSeq()) ? 0 : 1;
			});
			MyApplication.cateChannelMap.put(Integer.parseInt(channelCategory.getCateid()), liveChannelInfos);
		}
		Collections.sort(MyApplication.epgCateList, Comparator.comparingInt(CateChannelResp::getSeq));
		// Deduplicates by id across every category. When a channel sits in several categories, the
		// copy kept is the one from the category visited last.
		Map<String, LiveChannelInfo> channelsById = new HashMap<>();
		for (Integer category : MyApplication.cateChannelMap.keySet()) {
			if(MyApplication.cateChannelMap.get(category).isEmpty())continue;
			for (LiveChannelInfo channelInfo : MyApplication.cateChannelMap.get(category)) {
				channelsById.put(channelInfo.getId(), channelInfo);
			}
		}
		for(String channelKey : channelsById.keySet()){
			MyApplication.allChannelList.add(channelsById.get(channelKey));
		}
		loadFavorites(MyApplication.allChannelList);
		for (CateChannelResp channelCategory : cateChannels) {
			// The last category with dflag 1 becomes the default for both constants. If none has
			// the flag, the previous values stay.
			if (channelCategory.getDflag() == 1)AppConstants.ClassifyIds.defaultId = AppConstants.CateIds.defaultCateId = Integer.parseInt(channelCategory.getCateid());
			LiveCateInfo liveCateInfo = new LiveCateInfo();
			liveCateInfo.setCateid(Integer.parseInt(channelCategory.getCateid()));
			liveCateInfo.setClassify(channelCategory.getClassify());
			liveCateInfo.setClassify_cn(channelCategory.getClassify_cn());
			liveCateInfo.setPwd(channelCategory.getPwd());
			liveCateInfo.setSeq(channelCategory.getSeq());
			String password = liveCateInfo.getPwd();
			// Empty or "0" means no password. Otherwise each channel of the category is mapped, by
			// seq (its id), to that password.
			if(!TextUtils.isEmpty(password) && !password.equals("0")){
				List<LiveChannelInfo> liveChannels = MyApplication.cateChannelMap.getOrDefault(liveCateInfo.getCateid(), new ArrayList<>());
				for(int i = 0; i < Objects.requireNonNull(liveChannels).size(); i++){
					MyApplication.channelPwdMap.put(liveChannels.get(i).getSeq(), liveCateInfo.getPwd());
				}
			}
			// Forcing seq 999 places the "18+" category after every category with a lower seq once
			// the list is sorted.
			if (liveCateInfo.getClassify().equals("18+"))liveCateInfo.setSeq(999);
			MyApplication.liveCateList.add(liveCateInfo);
		}
		MyApplication.liveCateList.add(0,createSearchCate());
		Iterator<LiveCateInfo> cateIterator = MyApplication.liveCateList.iterator();
		while (cateIterator.hasNext()) {
			LiveCateInfo liveCateInfo = cateIterator.next();
			// Removes only the first category whose id equals removedCateId.
			if (liveCateInfo.getCateid() == AppConstants.CateIds.removedCateId) {
				cateIterator.remove();
				break;
			}
		}
		// Collections.sort is stable, so categories with equal seq keep their insertion order,
		// with the search entry first among them.
		Collections.sort(MyApplication.liveCateList, Comparator.comparingInt(LiveCateInfo::getSeq));
		mainHandler.sendEmptyMessage(1006);
	}

	// Picks an untried domain, then an untried domain to resolve by DNS, then an untried spare IP.
	private void tryNextHost() {
		while (true){
			logger.debug("domainSet.size()="+ domainSet.size());
			logger.debug("domainIpSet.size()="+ domainIpSet.size());
			logger.debug("triedSpareIps.size()="+ triedSpareIps.size());

			if(domainSet.size() != ErrorCodes.domains.length){
				int rand = new Random().nextInt(ErrorCodes.domains.length);
				String domain = ErrorCodes.domains[rand];
				logger.debug("domain="+domain);
				if(domainSet.contains(domain))continue;
				ErrorCodes.currentHost = domain;
				domainSet.add(domain);
				videoHandler.removeMessages(0);
				videoHandler.sendEmptyMessage(0);
				return;
			}
			if(domainIpSet.size() != ErrorCodes.domains.length){
				int rand = new Random().nextInt(ErrorCodes.domains.length);
				String domain = ErrorCodes.domains[rand];
				logger.debug("domainIp="+domain);
				if(domainIpSet.contains(domain))continue;
				ErrorCodes.currentHost = domain;
				domainIpSet.add(domain);
				resolveDomainIp();
				return;
			}
			if(triedSpareIps.size() != ErrorCodes.spareIps.length){
				boolean isFound = false;
				for(int i=0;i<ErrorCodes.spareIps.length;i++){
					String spareIp = ErrorCodes.spareIps[i];
					logger.debug("Ip="+spareIp);
					if(!triedSpareIps.contains(spareIp)){
						triedSpareIps.add(spareIp);
						// A spare IP that resolution already returned is marked tried but not
						// reused.
						if(!resolvedAddresses.contains(spareIp)){
							resolvedAddresses.add(spareIp);
							ErrorCodes.currentHost = spareIp;
							videoHandler.sendEmptyMessage(0);
							isFound = true;
							break;
						}
					}
				}
				// Reached when every untried spare IP was already in resolvedAddresses.
				if(!isFound)showMessage(ErrorCodes.getMessage(hostActivity, 101));
				return;
			}
			showMessage(ErrorCodes.getMessage(hostActivity, 101));
			return;
		}
	}

	/**
	 * Must run before checkNetwork or showMessage, which use these views.
	 */
	private void initWidget(){
		logger.debug("initWidget...");
		TextView indicatorText = findViewById(R.id.indicator_text);
		versionText = findViewById(R.id.version_text);
		backgroundLayout = findViewById(R.id.background_layout);
		netErrorText = findViewById(R.id.net_error_text);
		loadView = findViewById(R.id.load_view);
	}
	
	/**
	 * Runs on videoThread so blocking video API calls stay off the UI thread. Handles 0/5 (init),
	 * 1002 (one-time ForceTV setup), 1 (login) and 4 (channel list), and reports each outcome to
	 * mainHandler.
	 */
	class VideoHandler extends Handler
	{
		VideoHandler(Looper looper){super(looper);}
		@Override public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			logger.debug("videoHandler what="+msg.what);
			if(stopped || videoHandler == null || isFinishing()) return;		
			switch (msg.what)
			{
				case 0: case 5: // initialize with the current host list
					// 1002 is queued before the login message 1 that a successful init queues, so
					// the order on this thread is 0 → 1002 → 1.
					videoHandler.removeMessages(0);
					videoHandler.sendEmptyMessage(1002);
					// The host list is sent as {"s_dm":[domains…],"s_ip":[spare IPs…]}; init
					// returns 0 on success.
					JSONObject hostJson = new JSONObject();
					try {
						JSONArray domainList = new JSONArray();
						for (String domain : ErrorCodes.domains) domainList.put(domain);
						hostJson.put("s_dm", domainList);
						JSONArray spareIpList = new JSONArray();
						for (String spareIp : ErrorCodes.spareIps) spareIpList.put(spareIp);
						hostJson.put("s_ip", spareIpList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					logger.debug("hostJson ="+hostJson);
					int initResult = MyApplication.getInstance().getVideoApi().init(hostJson.toString(),"15213",true);
					logger.debug("initResult="+initResult);
					if(initResult == 0)videoHandler.sendEmptyMessage(1);
					else {
						// Failures of a message-5 init (after openWifi) are only shown as text.
						// Message-0 failures go to mainHandler, where codes such as 101 or 107
						// move to the next host or enable Wi-Fi.
						if(msg.what == 5)showMessage(ErrorCodes.getMessage(hostActivity, initResult));
						else mainHandler.sendEmptyMessage(initResult);
					}
					break;
				case 1:
					logger.debug("Login....");
					UserResp loginResult = MyApplication.getInstance().getVideoApi().login();
					logger.debug("Login result="+loginResult.getRet_code());
					// On success, the channel download (1004) is queued at once and the success
					// callback (1003) 100 ms later.
					if(loginResult.getRet_code() == 0){
						loggedIn = true;
						mainHandler.sendEmptyMessage(1004);
						mainHandler.sendEmptyMessageDelayed(1003,100);
					}
					else mainHandler.sendEmptyMessage(loginResult.getRet_code());
					break;
				case 1002:
					if(forceTvInitialized)return;
					logger.debug("isInitForceTv");
					new ForceTV().d();
					forceTvInitialized = true;
					break;

				case 4:
					mainHandler.sendEmptyMessage(1000);
					// The blocking result, even null, is forwarded as the obj of 1001;
					// handleChannelList reports null or empty as 303.
					String jsonResult = MyApplication.getInstance().getVideoApi().getChannelList(1);
					Message getChannelMsg = new Message();
					getChannelMsg.what = 1001;
					getChannelMsg.obj = jsonResult;
					mainHandler.sendMessage(getChannelMsg);
					break;
			}
		}
	}

	/**
	 * Pseudo-category placed at index 0 of the category list. Its seq equals its id, so that
	 * constant decides where it lands after the final sort.
	 */
	public LiveCateInfo createSearchCate(){
		LiveCateInfo searchInfo = new LiveCateInfo();
		searchInfo.setCateid(AppConstants.CateIds.searchCateId);
		searchInfo.setClassify("Search");
		searchInfo.setClassify_cn("搜索");
		searchInfo.setPwd("0");
		searchInfo.setSeq(AppConstants.CateIds.searchCateId);
		return searchInfo;
	}

	/**
	 * Exits only when the dialog reports a confirmation; any other dismissal leaves the app
	 * running.
	 */
	private void onExitConfirm(ConfirmDialog confirmDialog, DialogInterface dialog){if(confirmDialog.isConfirmed()) exitApp();}
	/**
	 * prepareChannelData runs on the UI thread before the download is queued on the video thread.
	 */
	private void loadChannelList(){
		logger.debug("loadChannelListData...");
		if(stopped)return;
		MyApplication.getInstance().prepareChannelData();
		videoHandler.sendEmptyMessage(4);
	}
	/**
	 * Runs on code 107. When the root command starts, init is retried at once through message 5.
	 * On any exception, the WifiManager fallback retries only if Wi-Fi reports enabled right after
	 * the call.
	 */
	private void openWifi(){
		logger.debug("openWifi....");
		WifiManager wifiManager = (WifiManager) hostActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			Runtime.getRuntime().exec("su root svc wifi enable");
			wifiOpenedByApp = true;
			videoHandler.sendEmptyMessage(5);
		}
		catch (Exception e)
		{
			wifiManager.setWifiEnabled(true);
			wifiOpenedByApp = true;
			logger.error("wifiManager.isWifiEnabled()="+wifiManager.isWifiEnabled());
			if(wifiManager.isWifiEnabled())videoHandler.sendEmptyMessage(5);
			else showMessage(ErrorCodes.getMessage(hostActivity,107));
		}
	}

	/**
	 * Requests both Wi-Fi permissions with request code 1, only when CHANGE_WIFI_STATE is missing
	 * and no rationale is pending.
	 */
	private void requestWifiPermission(){
		if (!checkPermission(hostActivity, Manifest.permission.CHANGE_WIFI_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CHANGE_WIFI_STATE))
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_WIFI_STATE},1);
	}
	private boolean checkPermission(Context context, String permission)
	{
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			result = context.checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED;
		else
			result = ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
		return result;
	}
	private void showExitDialog(){
		final ConfirmDialog exitDlg = new ConfirmDialog(this);
		exitDlg.setOnDismissListener(dialog -> onExitConfirm(exitDlg,dialog));
		exitDlg.show();
	}
	/**
	 * Posted to the UI thread because callers include the video thread and network callbacks.
	 */
	private void showMessage(final String msg){runOnUiThread(new Runnable() {@Override public void run() {loadView.setMessage(msg);}});}
	private void showVersion(){
		String version = AppUtil.getVersion(this);
		logger.debug("showVersion..."+version);
		versionText.append(version);
	}
	/**
	 * Returns while offline; networkReceiver calls this again once connectivity appears.
	 */
	private void startConnecting(){
		checkNetwork();
		if(!networkConnected)return;
		showMessage(getString(R.string.logging_in));
		tryNextHost();
	}
	@Override public void onBackPressed(){logger.debug("onBackPressed... ");showExitDialog();}
	/**
	 * Only views and the connectivity receiver are set up here; the video thread and connection
	 * start in onStart.
	 */
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		hostActivity = MainActivity.this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver,intentFilter);
		initWidget();
		showVersion();
	}
	/**
	 * Quitting the looper discards its pending messages. Clearing mainHandler keeps late results
	 * from reaching a destroyed activity. loadView is released after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if(errorDialog != null && errorDialog.isShowing())errorDialog.dismiss();
		if(videoHandler != null) {
			videoHandler.getLooper().quit();
			videoHandler.removeCallbacksAndMessages(null);
		}
		mainHandler.removeCallbacksAndMessages(null);
		if(networkReceiver != null)unregisterReceiver(networkReceiver);
		super.onDestroy();
		if(loadView != null)loadView.release();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)public void onEventMainThread(NetworkEvent networkEvent){}
	/**
	 * Marks the login as already handled, so a later 1003 skips onLoginSuccess.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)public void onEventMainThread(TVBusEvent tvEvent){
		reloginDone = true;
		if(videoHandler == null || isFinishing()) return;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
		super.onRequestPermissionsResult(requestCode, permission, results);
		switch (requestCode) {
			case 1:{
				for (int i = 0; i < permission.length; i++) logger.debug("申请的权限为：" + permission[i] + ",申请结果：" + results[i]);
			}break;
			case 10086:{
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) startActivity(new Intent(hostActivity,ScanQRCodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				else Toast.makeText(this, "相机权限被拒绝", Toast.LENGTH_SHORT).show();
			}
			break;
			default:break;
		}
	}

	/**
	 * Every start quits any previous video thread, dropping its queued messages, and creates a
	 * fresh one. It then requests permissions and reruns startConnecting, which advances
	 * tryNextHost to its next host.
	 */
	@Override protected void onStart()
	{
		super.onStart();
		if(videoThread != null)videoThread.quit();
		videoThread = new HandlerThread("Video_Handler");
		videoThread.start();
		videoHandler = new VideoHandler(videoThread.getLooper());
		requestWifiPermission();
		initPlaceholder();
		initNetworkAndStorage();
	}

	/**
	 * Turns Wi-Fi back off only if this activity enabled it and no login has succeeded.
	 */
	@Override protected void onStop()
	{
		if(wifiOpenedByApp && !loggedIn)closeWifi();
		super.onStop();
	}

	/**
	 * Opens the QR scanner directly when camera permission is held or not needed. Otherwise it
	 * requests it with code 10086, handled in onRequestPermissionsResult.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginCodeEvent event) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10086);
		else startActivity(new Intent(hostActivity, ScanQRCodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserInfo event) {
		// Stores the user and signs the analytics profile in when a username is present.
		if (event != null){
			MyApplication.getInstance().setUserInfo(event);
			if (!TextUtils.isEmpty(event.getUsername()))MobclickAgent.onProfileSignIn(event.getUsername());
		}
	}

	/**
	 * The flag is set before any work, so duplicate events are ignored. The login runs on a new
	 * plain thread. On success, the credentials are saved for the code-10 retry in mainHandler. A
	 * relogin intent calls onRelogin instead of scheduling 1003, and 1004 then loads the channel
	 * list. On failure, the flag is cleared and the code goes to mainHandler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final UserEvent event) {
		Log.e("11111","onEventMainThread(UserEvent user)");
		if (loginInProgress) return;
		loginInProgress = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userEvent = event;
				if (videoHandler == null) return;
				if (!isFinishing() && errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
				mainHandler.sendEmptyMessage(1005);
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserResp userResp = MyApplication.getInstance().getVideoApi().loginWithAccount(event.name, event.passwd);
						logger.debug("reLoginCode=" + userResp.getRet_code() + ",name=" + event.name);
						if (userResp.getRet_code() == 0) {
							loggedIn = true;
							Log.e("11111","扫码登录记录账号密码了");
							new PreferenceHelper(hostActivity).putString("user_account",event.name);
							new PreferenceHelper(hostActivity).putString("user_pwd",event.passwd);
							if (getIntent().getBooleanExtra("is_relogin", false)){
								MyApplication.getInstance().onRelogin();
								reloginDone = true;
							}
							else mainHandler.sendEmptyMessageDelayed(1003,100);
							mainHandler.sendEmptyMessage(1004);
						}
						else {
							loginInProgress = false;
							mainHandler.sendEmptyMessage(userResp.getRet_code());
						}
					}
				}).start();
			}
		});
	}

	private void initPlaceholder() {}
	/**
	 * The storage permission uses request code 1, shared with the Wi-Fi request, so its result is
	 * only logged.
	 */
	private void initNetworkAndStorage() {
		startConnecting();
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)ActivityCompat.requestPermissions(this,AppConstants.storagePermissions,1);
	}
}
