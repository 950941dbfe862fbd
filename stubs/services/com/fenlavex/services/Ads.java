package com.fenlavex.services;

/**
 * Stand-in for the ad network (interstitials, banners, rewarded videos and the network priority
 * the ad settings choose). No SDK for it is in the tree: everything is only logged, and a rewarded
 * video counts as watched the moment it is asked for.
 */
public class Ads {
	/** Told that the rewarded video with the given id was watched to the end. */
	public interface VideoListener {
		void onVideoWatched(int id);
	}

	public void showInterstitial() {
		log("interstitial shown");
	}

	public void showBanners(boolean on) {
		log("banners " + (on ? "shown" : "hidden"));
	}

	/** For Communicator.setUnityPrio: whether the second network is preferred. */
	public void setPriority(boolean unityPrio) {
		log("priority to the second network: " + unityPrio);
	}

	/** Reports the video watched to listener at once, on the caller's thread. */
	public void showRewardedVideo(int id, VideoListener listener) {
		log("rewarded video " + id + " watched");
		listener.onVideoWatched(id);
	}

	static void log(String text) {
		System.out.println("[Ads] " + text);
	}
}
