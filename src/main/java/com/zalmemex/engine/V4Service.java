/*
 * Keeps a CoreV4 engine running inside a foreground service. onCreate starts a worker thread named
 * "XYServer" that sets play port 9905, service port 8805 and RM_MASTER, then calls init with the
 * application context. run is called only when init returns 0. The static bInited flag is raised
 * once init has returned, whatever the result. onStartCommand posts an ongoing notification with
 * id 2004, and onDestroy calls quit on the same singleton.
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
 * 当用户打开Service后，开始初始化CoreV4，并加载核心文件等。
 */
public class V4Service extends Service {
	static final String TAG = "XYService";

	Context mContext;

	/**
	 * Raised after init returns, with no check of its result, so it does not mean init succeeded.
	 */
	public static boolean bInited = false;

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind() executed");
		return null;
	}

	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		Log.d(TAG, "onCreate...");
		/* Core运行在独立线程, 不能影响UI线程. */
		// XYServer is built on the main thread, so its field calls CoreV4.getInstance() there. A
		// null result makes every call in run() throw.
		Thread t = new Thread(new XYServer());
		t.setName("XYServer");
		t.start();
	}


	/**
	 * getInstance returns the singleton the worker used. If none exists, it attempts initialise
	 * again first.
	 */
	public void onDestroy() {
		CoreV4.getInstance().quit();
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0起前台服务通知需要通知渠道
            String CHANNEL_ONE_ID = "2004";
            String CHANNEL_ONE_NAME = "actiontv_mo_04";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder mb = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setOngoing(true).setCategory(Notification.CATEGORY_SERVICE);
            // Id 2004 is posted on both branches. Only Android 8.0 and later need the channel
            // created just above.
            startForeground(2004,mb.build());
        }
		else
			startForeground(2004, new Notification());
		// If the system kills the service, it is not recreated.
		return START_NOT_STICKY;
	}

	private class XYServer implements Runnable {

		CoreV4 tvcore = CoreV4.getInstance();

		@Override
		public void run() {
			tvcore.setPlayPort(9905);
			tvcore.setServPort(8805);
			// RM_MASTER is 1, the same value the other services pass literally.
			tvcore.setRunningMode(CoreV4.RM_MASTER);
			int init = tvcore.init(mContext);
			Log.i(TAG, "XYCore init result:" + init);
			bInited = true;
			// For example, a Throwable inside CoreV4.init yields -1, which skips run and is logged
			// as the exit code.
			int rc = init;
			if (init == 0)
				rc = tvcore.run();
			Log.i(TAG, "XYCore exited thread: " + rc);
		}

	}

}
