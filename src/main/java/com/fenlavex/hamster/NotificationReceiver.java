package com.fenlavex.hamster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the notification whose alarm AndroidLauncher.setNotification set; a tap on it opens the
 * game.
 */
public class NotificationReceiver extends BroadcastReceiver {
	/** The alarm intent's extras. */
	static final String MESSAGE = "message", TITLE = "title", ID = "id";
	static final String CHANNEL = "pet";
	/** Pending intents must say whether they are mutable from API 31; the flag exists from 23. */
	static final int IMMUTABLE = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Your pet",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, AndroidLauncher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager.notify(intent.getIntExtra(ID, 0), builder
				.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(intent.getStringExtra(TITLE))
				.setContentText(intent.getStringExtra(MESSAGE))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, IMMUTABLE))
				.setAutoCancel(true)
				.build());
	}
}
