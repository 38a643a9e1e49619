/*
 * Builds the game screen and publishes itself and a few start-up facts in static fields for the
 * engine-facing code: selfreference, the APK path, the device language and the tablet flag.
 * onCreate must run before those fields or ForceLowMemory are used, and onDestroy clears
 * selfreference again. The other public methods only turn engine commands into helper calls,
 * orientation requests or one text share sheet.
 */
package com.briverio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.briverio.game.natives.Utils;
import com.briverio.sog.R;

import java.util.Locale;

/**
 * The game screen: a GameView whose renderer runs the engine. The engine reaches it through
 * selfreference.
 */
public class GameActivity extends Activity {

	public static GameActivity selfreference = null;
	public static String apkFilePath;
	/**
	 * Static, so it can be set before any GameActivity exists. LaunchTest shows the launch gate
	 * storing the found expansion file here, and leaving it null when none is found.
	 */
	private static String savedObbPath;

	public GameView gameView;
	public BillingAction billingAction;
	public GoogleGameHelp mGoogleGameHelp;
	public boolean showAds = true;
	/**
	 * True on a tablet: a screen layout of large or larger.
	 */
	public boolean isTablet;

	public static String getSavedObbPath() {
		return savedObbPath;
	}

	public static void setSavedObbPath(String path) {
		savedObbPath = path;
	}

	/**
	 * Reads selfreference, so it throws NullPointerException before onCreate or after onDestroy.
	 */
	public static boolean ForceLowMemory() {
		return ((ActivityManager) selfreference.getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfreference = this;
		apkFilePath = getPackageResourcePath();
		Utils.DevLocale = Locale.getDefault().getLanguage();
		// The mask keeps only the size bits, so LARGE and XLARGE pass while SMALL and NORMAL do
		// not. GameTest shows the flag reaching Game.Init as 1 under the large qualifier and 0 by
		// default.
		isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		SoundSystem.InitSndMap(this);
		// Added by hand with a 100 ms duration. SoundTest loads this name and sees a one-shot play
		// stop after those 100 ms.
		SoundSystem.snds_map.put("silence.wav", new SndResDuration(R.raw.silence, 100));
		billingAction = new BillingAction();
		mGoogleGameHelp = new GoogleGameHelp();
		// The view stores this activity as GameView.game_context, which CheckOnlinStatus reads.
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameView.onResume();
	}

	@Override
	protected void onPause() {
		// GLSurfaceView must be told of pause and resume so it can stop and restart its GL thread.
		// The view is paused before the activity and resumed after it.
		gameView.onPause();
		super.onPause();
	}

	/**
	 * A GameActivity that Restart has replaced leaves the new one's reference alone.
	 */
	@Override
	protected void onDestroy() {
		if (selfreference == this)
			selfreference = null;
		super.onDestroy();
	}

	public void quitApp() {
		finish();
	}

	/**
	 * selfreference is cleared first, so StartupActivity opens a new GameActivity before this one
	 * is destroyed.
	 */
	public void Restart() {
		selfreference = null;
		startActivity(new Intent(this, StartupActivity.class));
		finish();
	}

	public void enableScreenRotation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void disableScreenRotation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void ConnectToGooglePlayServices() {
		mGoogleGameHelp.connect();
	}

	public void googlePlayShowLeaderboards(int id) {
		mGoogleGameHelp.showLeaderboards(id);
	}

	public void googlePlayShowAchievements() {
		mGoogleGameHelp.showAchievements();
	}

	public void googlePlayUpdateLeaderboardScore(int id, int score) {
		mGoogleGameHelp.updateLeaderboardScore(id, score);
	}

	public void googlePlayUpdateAchievement(int id) {
		mGoogleGameHelp.updateAchievement(id);
	}

	public void openInterstitial(String placement) {
		if (showAds)
			Interstitials.show(placement);
	}

	/**
	 * Android's share sheet with the text, and s2 after it when given.
	 */
	public void showShareIntent(String text, String s2) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// With s2 the two strings are joined by one space, e.g. text "My score" and s2 "L" give
		// "My score L". createChooser with a null title uses the default title.
		share.putExtra(Intent.EXTRA_TEXT, s2 == null ? text : text + " " + s2);
		startActivity(Intent.createChooser(share, null));
	}

	public void PostOnFacebook(String text, String s2) {
		showShareIntent(text, s2);
	}

	public void PostOnGooglePlus(String text) {
		showShareIntent(text, null);
	}
}
