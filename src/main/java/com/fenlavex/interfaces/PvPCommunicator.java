/*
 * Declares what the game uses from an online-play service: sign-in, achievements and leaderboards,
 * quick-game matchmaking, reliable and unreliable byte messaging, a per-frame update, player
 * counts and this device's player index, and pause and resume hooks.
 */
package com.fenlavex.interfaces;

public interface PvPCommunicator {
	void showAchievements();
	void showLeaderboard(String id);
	void submitScore(String id, int score);
	void onPause();
	void onResume();

	void signInSilently();

	boolean unlockAchievement(String id);
	boolean isConnected();
	void startGame();
	void update(float delta);
	void searchForQuickGame(int players, int gametype);
	int playersConnected();
	int playersPingedBack();
	int getPlayerIndex();
	void sendUnreliable(byte... message);

	void sendReliable(byte... message);
	void connect();

	void disconnect();
	void showToast(String message);
}
