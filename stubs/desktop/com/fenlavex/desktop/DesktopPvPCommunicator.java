package com.fenlavex.desktop;

import com.fenlavex.interfaces.PvPCommunicator;

/**
 * Stand-in for the phone's Play Games side (PvP): there is no account here, so it is never
 * connected; sign-in, leaderboards, achievements and quick match say so and do nothing else.
 */
public class DesktopPvPCommunicator implements PvPCommunicator {
	static final String NO_SIGN_IN = "Sign-in is not available here";

	@Override
	public void showAchievements() {
		showToast(NO_SIGN_IN);
	}

	@Override
	public void showLeaderboard(String id) {
		showToast(NO_SIGN_IN);
	}

	@Override
	public void submitScore(String id, int score) {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void signInSilently() {}

	@Override
	public boolean unlockAchievement(String id) {
		return false;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void startGame() {}

	@Override
	public void update(float delta) {}

	@Override
	public void searchForQuickGame(int players, int gametype) {
		showToast(NO_SIGN_IN);
	}

	@Override
	public int playersConnected() {
		return 0;
	}

	@Override
	public int playersPingedBack() {
		return 0;
	}

	@Override
	public int getPlayerIndex() {
		return 0;
	}

	@Override
	public void sendUnreliable(byte... message) {}

	@Override
	public void sendReliable(byte... message) {}

	@Override
	public void connect() {
		showToast(NO_SIGN_IN);
	}

	@Override
	public void disconnect() {}

	/** A toast on the desktop is a printed line. */
	@Override
	public void showToast(String message) {
		System.out.println("[Phone] toast: " + message);
	}
}
