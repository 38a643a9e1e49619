package com.briverio.game;

import com.briverio.game.natives.Utils;

/**
 * Stand-in for Google Play Games, which is not rebuilt here: the player is never signed in, so
 * log-in tells the engine 0 and the rest does nothing.
 */
public class GoogleGameHelp {

	public void connect() {
		Utils.GooglePlaySetLogged(0);
	}

	public void showLeaderboards(int id) {
	}

	public void showAchievements() {
	}

	public void updateLeaderboardScore(int id, int score) {
	}

	public void updateAchievement(int id) {
	}

	public void callSaveToCloud() {
	}

	public void inviteFriends() {
	}
}
