/*
 * Declares the platform services the game asks its host for: confirmation and consent dialogs that
 * take a ConfirmInterface callback, permissions, purchases, scheduled notifications, ads, sharing,
 * analytics, orientation, toasts, language, and package and listing data. Every method is abstract
 * here, so what each one does and which thread it runs on depend on the implementing class.
 */
package com.fenlavex.interfaces;

public interface Communicator {
	void confirm(ConfirmInterface acceptInterface, String message, String title);
	int getAPI();
	void postConstruct(boolean removedAds);
	void openURL(String url);

	String[] getListingDetails();

	void showGDPR(ConfirmInterface acceptInterface);
	void setOrientation(boolean portrait);

	void showToast(String info, boolean long_duration);

	void sendAnalyticsData(String category, String action, String label);

	void requestPermissions();
	void requestPermissionMicrophone();

	void requestPermissionStorage();

	void purchaseItem(String sku);
	String getPackage();
	void setNotification(String message, String title, int time, int id);
	void cancelNotification();

	void setUnityPrio(boolean unityPrio);

	void share(String text, String subject, String chooserTitle, String noAppMessage);
	void showInterstitial();
	void showRewardedVideo(int id);
	void showBanners(boolean on);
	String getLanguage();
}
