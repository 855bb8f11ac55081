/*
 * Keeps one ongoing notification in the foreground through a started, unbound service; the
 * notification shows a status text and opens the splash screen when tapped. The text lives in a
 * static field, so updateForegroundNotification works whether or not the service runs: it always
 * stores the text, and reposts the notification only while the running flag, set in onCreate and
 * cleared in onDestroy, is true.
 */
package com.torlator.voip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.portsip.R;
import com.torlator.voip.my.SplashScreenActivity;

/**
 * Keeps the app's process in the foreground with a notification that shows the registration
 * state.
 */
public class ForegroundService extends Service {
	private static final String TAG = "ForegroundService";
	private static final String CHANNEL_ID = "foreground";
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static, so it outlives service instances; onCreate shows whatever text was stored last.
	 */
	private static String text = "Not registered";
	private static boolean running = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		running = true;
		// Uses the same id as notify below, so later updates replace this notification rather than
		// adding one.
		startForeground(NOTIFICATION_ID, build(this, text));
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Shows the text in the foreground notification, now if the service runs and at its start
	 * otherwise.
	 */
	public static void updateForegroundNotification(Context context, String text) {
		// Stored first, so a service started later still shows this text.
		ForegroundService.text = text;
		if (running) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(NOTIFICATION_ID, build(context, text));
		}
	}

	private static Notification build(Context context, String text) {
		Notification.Builder builder;
		// Channels exist from API 26 on; creating one again with the same id does not add a second
		// channel.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class),
				PendingIntent.FLAG_IMMUTABLE);
		// Ongoing, so the user cannot swipe it away.
		return builder.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.foreground_title))
				.setContentText(text)
				.setContentIntent(open)
				.setOngoing(true)
				.build();
	}
}
