package com.fenlavex.desktop;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fenlavex.hamster.Main;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.services.Ads;
import com.fenlavex.services.Analytics;
import com.fenlavex.services.Store;

/**
 * Stand-in for the phone's side of Communicator (AndroidLauncher): confirm and GDPR questions are
 * Swing yes/no dialogs whose answer is handed to the game on its thread; toasts, notifications,
 * URLs and shares are printed; permissions are granted at once; ads, the store and analytics go
 * through the stand-ins in com.fenlavex.services.
 */
public class DesktopCommunicator implements Communicator {
	/** The game; set by the launcher right after constructing it. */
	Main main;
	final Ads ads = new Ads();
	final Store store = new Store();
	final Analytics analytics = new Analytics();
	/** The window's current orientation; it opens in portrait. */
	boolean portrait = true;

	@Override
	public void confirm(ConfirmInterface acceptInterface, String message, String title) {
		ask(acceptInterface, message, title);
	}

	@Override
	public void showGDPR(ConfirmInterface acceptInterface) {
		ask(acceptInterface, "May this game and its partners use your data for personalised ads and analytics?",
				"Your privacy");
	}

	/** Shows a yes/no dialog on the Swing thread and posts the answer to the game thread. */
	private void ask(final ConfirmInterface answer, final String message, final String title) {
		final Application app = Gdx.app;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final boolean yes = JOptionPane.showConfirmDialog(null, message, title,
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (yes) answer.yes();
						else answer.no();
					}
				});
			}
		});
	}

	@Override
	public int getAPI() {
		return 28;
	}

	@Override
	public void postConstruct(boolean removedAds) {
		print("postConstruct(" + removedAds + ")");
	}

	@Override
	public void openURL(String url) {
		print("open URL " + url);
	}

	@Override
	public String[] getListingDetails() {
		return store.getListingDetails();
	}

	/** Resizes the window to 480x800 in portrait, 800x480 in landscape; called on the game thread. */
	@Override
	public void setOrientation(boolean portrait) {
		if (portrait == this.portrait || Gdx.graphics == null) return;
		this.portrait = portrait;
		Gdx.graphics.setWindowedMode(portrait ? 480 : 800, portrait ? 800 : 480);
	}

	@Override
	public void showToast(String info, boolean long_duration) {
		print("toast: " + info);
	}

	@Override
	public void sendAnalyticsData(String category, String action, String label) {
		analytics.send(category, action, label);
	}

	/** Granted at once; then signs in, as the phone does once the player has answered. */
	@Override
	public void requestPermissions() {
		print("permissions granted");
		main.pvp.connect();
	}

	@Override
	public void requestPermissionMicrophone() {
		print("microphone permission granted");
	}

	@Override
	public void requestPermissionStorage() {
		print("storage permission granted");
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
		return "com.fenlavex.hamster";
	}

	@Override
	public void setNotification(String message, String title, int time, int id) {
		print("notification in " + time + " min (" + id + "): " + title + " - " + message);
	}

	@Override
	public void cancelNotification() {
		print("notifications cancelled");
	}

	@Override
	public void setUnityPrio(boolean unityPrio) {
		ads.setPriority(unityPrio);
	}

	@Override
	public void share(String text, String subject, String chooserTitle, String noAppMessage) {
		print("share (" + subject + "): " + text);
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

	static void print(String text) {
		System.out.println("[Phone] " + text);
	}
}
