/*
 * Keeps a CoreV5 engine running inside a foreground service. onCreate starts a worker thread named
 * "MYServer" that sets both the play port and the service port to 9906, selects running mode 1,
 * and calls init with the application context. run is called only if init returned 0. The static
 * bInited flag is raised after init regardless of outcome. onStartCommand posts an ongoing
 * notification with id 1005 on channel "0005", and onDestroy calls quit on the same singleton.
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
 * 当用户打开Service后，开始初始化CoreV5，并加载核心文件等。
 */
public class V5Service extends Service {
	static final String TAG = "MYService";

	Context mContext;

	/**
	 * Raised once init has returned, so callers learn that init ran, not that it succeeded.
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
		// MYServer is built on the main thread, so its field calls CoreV5.getInstance() there,
		// before the worker starts.
		Thread t = new Thread(new MYServer());
		t.setName("MYServer");
		t.start();
	}


	public void onDestroy() {
		CoreV5.getInstance().quit();
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0起前台服务通知需要通知渠道
            String CHANNEL_ONE_ID = "0005";
            String CHANNEL_ONE_NAME = "actiontv_mo_05";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder mb = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                    .setOngoing(true).setCategory(Notification.CATEGORY_SERVICE);
            // The notification id 1005 differs from the channel id string "0005". The pre-8.0
            // branch posts the same id 1005.
            startForeground(1005,mb.build());
        }
		else
			startForeground(1005, new Notification());
		// If the system kills the service, it is not recreated.
		return START_NOT_STICKY;
	}

	private class MYServer implements Runnable {

		CoreV5 tvcore = CoreV5.getInstance();

		@Override
		public void run() {
			tvcore.setPlayPort(9906);
			// The service port is given 9906, the same number as the play port set just above.
			tvcore.setServPort(9906);
			tvcore.setRunningMode(1); // master mode
			int init = tvcore.init(mContext);
			Log.i(TAG, "MYCore init result:" + init);
			bInited = true;
			// rc starts as the init code, so when init is nonzero run never executes and that code
			// is logged.
			int rc = init;
			if (init == 0)
				rc = tvcore.run();
			Log.i(TAG, "MYCore exited thread: " + rc);
		}

	}

}
