/*
 * Keeps a CoreV3 engine running inside a foreground service. onCreate starts a worker thread that
 * sets play port 9902, service port 8802 and running mode 1, calls init with the application
 * context, and calls run only if init returned 0. The static bInited flag is raised after init,
 * whatever its result. onStartCommand posts an ongoing notification with id 2003, creating its
 * channel first on Android 8.0 and later. onDestroy calls quit on the same singleton.
 */
package com.zalmemex.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * 当用户打开TVBus Service后，开始初始化CoreV3，并加载核心文件等。
 */
public class V3Service extends Service {
	static final String TAG = "TVBusService";

	Context mContext;

	/**
	 * Raised by the worker as soon as init returns, even when init failed.
	 */
	public static boolean bInited = false;

	/**
	 * Returning null means clients cannot bind, so the service is used only through start
	 * requests.
	 */
	public IBinder  onBind(Intent intent) 
	{
		Log.d(TAG, "onBind() executed");
		return null;
	}

	public void onCreate() 
	{
		super.onCreate();
		mContext = getApplicationContext();
		Log.d(TAG, "onCreate...");
        /* TVCore运行在独立线程, 不能影响UI线程. */
		// The Runnable is built on the main thread, so its field calls CoreV3.getInstance() there,
		// before the worker starts.
		Thread t = new Thread(new TVServer());
		t.setName("TVService1");
		t.start();
	}

	/* 退出Service的时候需要执行 */
	public void onDestroy() {
		CoreV3.getInstance().quit();
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0起前台服务通知需要通知渠道
            String CHANNEL_ONE_ID = "2003";
            String CHANNEL_ONE_NAME = "actiontv_mo_03";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder mb = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setOngoing(true).setCategory(Notification.CATEGORY_SERVICE);
            // The notification id 2003 matches the channel id string, and the pre-8.0 branch
            // reuses that id.
            startForeground(2003,mb.build());
        }
		else
			startForeground(2003, new Notification());
		// If the system kills the service, it is not recreated.
		return START_NOT_STICKY;
	}

	
	private class TVServer implements Runnable{

		CoreV3 tvcore = CoreV3.getInstance();

		@Override
		public void run() {
			tvcore.setPlayPort(9902);
			tvcore.setServPort(8802);
			tvcore.setRunningMode(1); // master mode
			int init = tvcore.init(mContext);
			Log.i(TAG, "TVCore init result:" + init);
			bInited = true;
			// rc holds the init code until run replaces it. A failed init is therefore logged as
			// the thread's exit code.
			int rc = init;
			if (init == 0)
				rc = tvcore.run();
			Log.i(TAG, "TVCore exited thread: " + rc);
		}

	}
	
}
