package com.fenlavex.hamster;

import java.util.Locale;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.multiplayer.PvP;
import com.fenlavex.services.Ads;
import com.fenlavex.services.Analytics;
import com.fenlavex.services.Store;

/**
 * The phone: runs Main on libGDX's Android backend and carries out its Communicator calls with
 * Android's own dialogs, toasts, intents, permissions and alarms. Play Games goes through PvP; ads,
 * the store and analytics through com.fenlavex.services. Answers reach the game on its own thread
 * through Gdx.app.postRunnable.
 */
public class AndroidLauncher extends AndroidApplication implements Communicator {
	static final String TAG = "AndroidLauncher";
	/** Request codes of the permission requests. */
	static final int RC_PERMISSIONS = 1, RC_MICROPHONE = 2, RC_STORAGE = 3;
	Main main;
	PvP pvp;
	final Ads ads = new Ads();
	final Store store = new Store();
	final Analytics analytics = new Analytics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = new Main(this);
		pvp = new PvP(this, main);
		main.setPvPCom(pvp);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useImmersiveMode = true;
		initialize(main, config);
	}

	/** Play Games' screens (sign-in, leaderboards, achievements) answer here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pvp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void confirm(ConfirmInterface acceptInterface, String message, String title) {
		ask(acceptInterface, message, title);
	}

	@Override
	public void showGDPR(ConfirmInterface acceptInterface) {
		ask(acceptInterface, "May this game and its partners use your data for personalised ads and analytics?",
				"Your privacy");
	}

	/** Shows a yes/no dialog on the UI thread; the answer is posted to the game thread. */
	private void ask(final ConfirmInterface answer, final String message, final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AndroidLauncher.this)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								postAnswer(answer, true);
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								postAnswer(answer, false);
							}
						})
						.show();
			}
		});
	}

	private void postAnswer(final ConfirmInterface answer, final boolean yes) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (yes) answer.yes();
				else answer.no();
			}
		});
	}

	@Override
	public int getAPI() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public void postConstruct(boolean removedAds) {
		Log.d(TAG, "postConstruct(" + removedAds + ")");
	}

	@Override
	public void openURL(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "nothing opens " + url);
		}
	}

	@Override
	public String[] getListingDetails() {
		return store.getListingDetails();
	}

	/** Portrait or landscape, either way up; called on the game thread. */
	@Override
	public void setOrientation(final boolean portrait) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		});
	}

	@Override
	public void showToast(final String info, final boolean long_duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AndroidLauncher.this, info, long_duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void sendAnalyticsData(String category, String action, String label) {
		analytics.send(category, action, label);
	}

	/**
	 * Main calls this at first launch on API 23 and up. It asks for what setNotification needs
	 * (only API 33 and up ask for that), then signs in to Play Games once answered.
	 */
	@Override
	public void requestPermissions() {
		if (Build.VERSION.SDK_INT >= 33) askPermission(RC_PERMISSIONS, Manifest.permission.POST_NOTIFICATIONS);
		else runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pvp.connect();
			}
		});
	}

	@Override
	public void requestPermissionMicrophone() {
		askPermission(RC_MICROPHONE, Manifest.permission.RECORD_AUDIO);
	}

	@Override
	public void requestPermissionStorage() {
		askPermission(RC_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Asks on the UI thread; below API 23 permissions are granted at install. */
	private void askPermission(final int requestCode, final String permission) {
		if (Build.VERSION.SDK_INT < 23) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestPermissions(new String[] {permission}, requestCode);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RC_PERMISSIONS) pvp.connect();
	}

	@Override
	public void purchaseItem(String sku) {
		store.purchase(sku, new Store.PurchaseListener() {
			@Override
			public void onPurchased(final String sku) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						main.g.onPurchaseCompleted(sku);
					}
				});
			}

			@Override
			public void onRefused(String sku) {
				showToast("Purchases are not available here", false);
			}
		});
	}

	@Override
	public String getPackage() {
		return getPackageName();
	}

	/**
	 * Sets an alarm time minutes from now (Stats counts in minutes); NotificationReceiver then posts
	 * the notification with the given id. A newer call replaces the pending alarm.
	 */
	@Override
	public void setNotification(String message, String title, int time, int id) {
		Intent intent = new Intent(this, NotificationReceiver.class)
				.putExtra(NotificationReceiver.MESSAGE, message)
				.putExtra(NotificationReceiver.TITLE, title)
				.putExtra(NotificationReceiver.ID, id);
		alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 60000L,
				PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | NotificationReceiver.IMMUTABLE));
	}

	/** Cancels the pending alarm and removes the notifications already shown. */
	@Override
	public void cancelNotification() {
		alarms().cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class),
				NotificationReceiver.IMMUTABLE));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	private AlarmManager alarms() {
		return (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	@Override
	public void setUnityPrio(boolean unityPrio) {
		ads.setPriority(unityPrio);
	}

	/** Offers text, with its subject, to the apps that share in a chooser titled chooserTitle; a toast of noAppMessage when none can. */
	@Override
	public void share(String text, String subject, String chooserTitle, String noAppMessage) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text)
				.putExtra(Intent.EXTRA_SUBJECT, subject);
		try {
			startActivity(Intent.createChooser(send, chooserTitle));
		} catch (ActivityNotFoundException e) {
			showToast(noAppMessage, false);
		}
	}

	@Override
	public void showInterstitial() {
		ads.showInterstitial();
	}

	@Override
	public void showRewardedVideo(int id) {
		ads.showRewardedVideo(id, new Ads.VideoListener() {
			@Override
			public void onVideoWatched(final int id) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						main.g.onCompletedVideoAd(id);
					}
				});
			}
		});
	}

	@Override
	public void showBanners(boolean on) {
		ads.showBanners(on);
	}

	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
