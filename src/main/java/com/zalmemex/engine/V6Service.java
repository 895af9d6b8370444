/*
 * Runs the CoreV6 singleton on a background thread for the life of an Android service, and makes
 * the service foreground when it is started. onCreate starts the worker thread, which sets ports
 * and master mode, calls init and then blocks in run; onDestroy calls quit on the same instance.
 * The static bInited flag is set once init returns, whatever its result.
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

public class V6Service extends Service {
	static final String TAG = "TVBusService";
	/**
	 * Set after init returns even on failure, and never reset here.
	 */
	public static boolean bInited = false;

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind() executed");

		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate() executed ++++++++++++!!!!!!!!!!!!!");
		// Core work stays off the main thread because run() blocks until the core exits.
		Thread thread = new Thread(new TVServer());
		thread.setName("tvcore");
		thread.start();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy() executed");
		// The worker thread is not joined, so this may return before it stops.
		CoreV6.getInstance().quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// From API 26 the notification needs an existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "0006";// The id of the channel.
			CharSequence name = "actiontv_mo_06";// The user-visible name of the channel.
			int importance = NotificationManager.IMPORTANCE_NONE;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

			// Configure the notification channel.
			mChannel.setLightColor(Color.BLUE);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.createNotificationChannel(mChannel);
			Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).setOngoing(true)
					.setCategory(Notification.CATEGORY_SERVICE).build();


			int id = 1006; // Unique identifier for the notification
			// Launch service as a foreground service
			startForeground(id, notification);
		} else {
			Notification nc = new Notification();
			int id = 1006; // Unique identifier for the notification
			startForeground(id, nc);
		}
		// The system will not recreate this service after killing it unless start intents are
		// pending.
		return START_NOT_STICKY;
	}

	private class TVServer implements Runnable {
		private static final String TAG = "TVBusServer";

		CoreV6 tvcore = CoreV6.getInstance();

		public void run() {
			// Ports and mode are set before init is called.
			tvcore.setPlayPort(9907);
			tvcore.setServPort(8807);

			tvcore.setRunningMode(CoreV6.RM_MASTER);

			int ret = tvcore.init(getApplicationContext());
			Log.i(TAG, "TVCore init result:" + ret);
			bInited = true;

			int exitCode = 0;
			// Only a zero init result leads to run; otherwise the init code is logged as the exit
			// code.
			if (ret == 0)
				exitCode = tvcore.run();
			else
				exitCode = ret;
			Log.i(TAG, "TVCore exited thread: " + exitCode);
		}
	}

}
