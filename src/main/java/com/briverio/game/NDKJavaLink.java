/*
 * Static entry points for the engine. SendCommand switches on a command id and reaches activity
 * features: purchases, leaderboards, links, ads, screen flags, sharing and network checks. Queries
 * return a value; all other commands return -1. Game data comes from the OBB expansion zip, which
 * is opened once on first lookup and read through a shared 1 MB buffer. Purchases are not made
 * here but handed to the renderer, which sends them on its next frame; a failed handoff is
 * reported back at once through Utils.PurchaseResponse.
 */
package com.briverio.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.Utils;

import java.io.IOException;
import java.io.InputStream;

public class NDKJavaLink {
	/**
	 * SendCommand switches on these ids; some, such as CMD_OF_SHOWDASH, have no case and just
	 * return -1.
	 */
	static final int CMD_INAPPPURCHASE = 1;

	static final int CMD_OF_ACHIEVUNLOCK = 2;
	static final int CMD_OF_LEADERBOARDPUBLISH = 3;
	static final int CMD_OF_SHOWDASH = 4;
	static final int CMD_OF_SHOWLEADERBOARDS = 5;
	static final int CMD_OF_SHOWACHIEVEMENTS = 6;
	static final int CMD_OF_LOGGEDIN = 7;

	static final int CMD_NETWORKSTATUS = 8;
	static final int CMD_OPENLINK = 9;
	static final int CMD_FLURRY_EVENT = 10;

	static final int CMD_SHOW_OFGF = 11;
	static final int CMD_HIDE_OFGF = 12;
	static final int CMD_SHOW_NAB = 13;
	static final int CMD_HIDE_NAB = 14;
	static final int CMD_TMOB_IAP_VALIDATE = 15;
	static final int CMD_SHOW_MNG = 16;
	static final int CMD_SET_KEEPSCREENON = 17;

	static final int CMD_RESTART = 18;

	static final int CMD_SHOW_INTERSTITIALAD = 19;
	static final int CMD_RESTOREALL = 20;
	
	//disable enable screen rotation
	static final int CMD_ENABLE_SCREEN_ROTATION = 21;
	static final int CMD_DISABLE_SCREEN_ROTATION = 22;
	
	static final int CMD_POST_GOOGLE_PLUS = 23;
	static final int CMD_POST_FACEBOOK = 24;

	static final int CMD_GP_SHOW_LEADERBOARD = 25;
	static final int CMD_GP_SHOW_ACHIEVEMENTS = 26;
	static final int CMD_GP_UPDATE_SCORE = 27;
	static final int CMD_GP_UPDATE_ACHIEVEMENT = 28;
	
	static final int CMD_SAVE_DATA_TO_CLOUD = 29;
	static final int CMD_GP_STARTNETWORK_GAME = 30;
	static final int CMD_ONLINESTATUS = 31;
	static final int CMD_PHREQUESTPLACEMENT = 32;
	static final int CMD_RESULTSCREEN_SHARE = 33;
	static final int CMD_LOGIN_TO_GOOGLE_GAMES = 34;
	/**
	 * Opened by the first ObbContainsFile call and then reused; ObbGetFile reads through it
	 * without opening it.
	 */
	static ZipResourceFile expansionFile = null;
	static ZipResourceFile.ZipEntryRO[] zipFiles;
	/**
	 * Copy buffer shared by every ObbGetFile call.
	 */
	static byte[] data = new byte[1024 * 1024];
	/**
	 * Result of the latest ObbGetFile, reset to null at the start of each call.
	 */
	static byte[] file = null;
	/**
	 * Counts ObbGetFile calls towards the next forced garbage collection.
	 */
	static int call_gc = 0;

	/**
	 * Result codes for Utils.PurchaseResponse; only CBPURCHASE_FAILED is sent here.
	 */
	public static int CBPURCHASE_USERCANCELLED = 0;
	public static int CBPURCHASE_FAILED = 1;
	public static int CBPURCHASE_PURCHASED = 2;
	public static int CBPURCHASE_REFUNDED = 3;

	public static int NETSTATUS_WIFI = 2;
	public static int NETSTATUS_TELSERV = 1;
	public static int NETSTATUS_UNKNOWN = 0;

	public static int ONLINESTATUS_WAIT = 2;
	public static int ONLINESTATUS_TRUE = 1;
	public static int ONLINESTATUS_FALSE = 0;
	
	/**
	 * Shared result: reset to WAIT by a forced check and returned by every later call.
	 */
	static int return_status = ONLINESTATUS_WAIT;
	
	/**
	 * Entries are looked up under "bin/"; returns 1 if a stream opens and 0 otherwise, an
	 * IOException included.
	 */
	public static int ObbContainsFile(String filename){
		String pathApp = GameActivity.getSavedObbPath();
		int fileFound = 0;
		try {
			if (expansionFile == null) {
				expansionFile = new ZipResourceFile(pathApp);
				zipFiles = expansionFile.getAllEntries();
			}
			InputStream fs = expansionFile.getInputStream("bin/" + filename);
			if (fs != null) {
				fileFound = 1;
				fs.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileFound;
	}
	public static byte[] ObbGetFile(String filename) {
		file = null;
		// Post-increment: since each opened file sets call_gc to 30, the next call sees 30 and
		// skips, and the call after sees 31 and collects.
		if (call_gc++ > 30) {
			call_gc = 0;
			System.gc();
		}
		try {
			boolean hasLowEtcFile = false;
			
			// On low memory devices prefer the "L.etc" variant when the OBB has one
			if(filename.endsWith(".etc"))
				if(GameActivity.ForceLowMemory() || Game.HasMemoryProblemDevice())
					hasLowEtcFile = (ObbContainsFile(filename.replace(".etc", "L.etc"))==1);
			InputStream fs = null;
			if( hasLowEtcFile )
				fs = expansionFile.getInputStream("bin/" + filename.replace(".etc", "L.etc"));
			else
				fs = expansionFile.getInputStream("bin/" + filename);
			
			Log.d("aaaa", filename + " : " + fs.available());
			System.gc();
			call_gc = 30;
			
			// Sized from available(), then filled in chunks of up to 1 MB copied at pos.
			file = new byte[fs.available()];
			
			int pos = 0;
			while (true) {
				int n = fs.read(data, 0, data.length);
				if (n == -1) {
					fs.close();
					break;
				}
				System.arraycopy(data, 0, file, pos, n);
				pos += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	// Send command from the engine to the java code properly
	public static int SendCommand(int cmd, String s, String s2, String s3,
			int n, int n2, int n3, float n4, float n5, float n6) {
		switch (cmd) {
		case CMD_OF_ACHIEVUNLOCK:
			OFUnlockAchievement(s, (n == 1));
			break;
		case CMD_OF_LEADERBOARDPUBLISH:
			// A non-null s2 selects the overload that also takes a display string.
			if (s2 != null)
				OFReportScore(n, s2, s);
			else
				OFReportScore(n, s);
			break;
		case CMD_OF_SHOWLEADERBOARDS:
			ShowOFLeaderboard();
			break;
		case CMD_OF_SHOWACHIEVEMENTS:
			ShowOFAchievements();
			break;
		case CMD_OF_LOGGEDIN:
			// Queries return their value directly instead of falling through to -1.
			return OFLoggedInStatus() ? 1 : 0;
		case CMD_INAPPPURCHASE:
			return MakeInAppPurchase(n, s);
		case CMD_RESTOREALL:
			return RestoreAllInAppPurchases();
		case CMD_OPENLINK:

			Intent myWebLink = new Intent(Intent.ACTION_VIEW);
			myWebLink.setData(Uri.parse(s));

			GameActivity.selfreference.startActivity(myWebLink);
			break;
		case CMD_FLURRY_EVENT:
			break;
		case CMD_GP_SHOW_LEADERBOARD:
			GameActivity.selfreference.googlePlayShowLeaderboards(n);
			break;
		case CMD_GP_SHOW_ACHIEVEMENTS:
			GameActivity.selfreference.googlePlayShowAchievements();
			break;
		case CMD_GP_UPDATE_SCORE:
			GameActivity.selfreference.googlePlayUpdateLeaderboardScore(n, n2);
			break;
		case CMD_GP_UPDATE_ACHIEVEMENT:
			GameActivity.selfreference.googlePlayUpdateAchievement(n);
			break;
		case CMD_LOGIN_TO_GOOGLE_GAMES:
			GameActivity.selfreference.ConnectToGooglePlayServices();
			break;
		case CMD_SHOW_OFGF:
			break;
		case CMD_HIDE_OFGF:
			break;
		case CMD_SHOW_NAB:
			break;
		case CMD_HIDE_NAB:
			GameActivity.selfreference.showAds = false;
			break;
		case CMD_SHOW_INTERSTITIALAD:

			GameActivity.selfreference
					.openInterstitial("Online Multiplayer Access Gate AS");
			break;
		case CMD_NETWORKSTATUS:
			return GetNetworkStatus();
		case CMD_ONLINESTATUS:
			// "CHECK" starts a new background check; any other string returns the last result.
			return GetOnlineStatus(s.equals("CHECK"));
		case CMD_PHREQUESTPLACEMENT:
			break;
		case CMD_SHOW_MNG:
			break;
		case CMD_SET_KEEPSCREENON:
			// 0 clears keep-screen-on; any other value sets it.
			if (n == 0){
				System.out.println("###########################################################");
				System.out.println("###########    setKeepScreenOn(false)    ##################");
				System.out.println("###########################################################");
				GameActivity.selfreference.gameView
						.setKeepScreenOn(false);
			}else{
				System.out.println("###########################################################");
				System.out.println("###########    setKeepScreenOn(true)    ##################");
				System.out.println("###########################################################");
				GameActivity.selfreference.gameView.setKeepScreenOn(true);
			}
			break;
		case CMD_RESTART:
			GameActivity.selfreference.Restart();
			break;
		case CMD_ENABLE_SCREEN_ROTATION:
			GameActivity.selfreference.enableScreenRotation();
			break;
		case CMD_DISABLE_SCREEN_ROTATION:
			GameActivity.selfreference.disableScreenRotation();
			break;
		case CMD_POST_GOOGLE_PLUS:
			GameActivity.selfreference.PostOnGooglePlus(s3);
			break;
		case CMD_POST_FACEBOOK:
			GameActivity.selfreference.PostOnFacebook(s3, s2);
			break;
		case CMD_SAVE_DATA_TO_CLOUD:
		    GameActivity.selfreference.mGoogleGameHelp.callSaveToCloud();
			break;
		case CMD_GP_STARTNETWORK_GAME:
			GameActivity.selfreference.mGoogleGameHelp.inviteFriends();
			break;
		case CMD_RESULTSCREEN_SHARE:
		    GameActivity.selfreference.showShareIntent(s3, s2);
		    break;
		}
		// Reached by every command that breaks, and by unknown ids.
		return -1;
	}

	public static void FlurryLogEvent(String event_name, int arg_count,
			String arg0, String arg1, String arg2, String arg3, String val0,
			String val1, String val2, String val3) {
	}

	public static void ShowOFDashBoard() {

	}

	/**
	 * Returns 0 either way; if the handoff throws, failure is reported with the renderer's stored
	 * callback handle.
	 */
	public static int MakeInAppPurchase(int marketPtr, String sku) {
		Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::MakeInAppPurchase(): marketptr = " + marketPtr + ", sku = " + sku);
		
		try {
			GameActivity.selfreference.gameView.mRenderer.MakePurchase(sku, "DEVPAYLOAD", marketPtr);
		} catch (Exception e) {
			Utils.PurchaseResponse(GameRenderer.cbMarketPtr, sku, CBPURCHASE_FAILED, 1);
		}
		return 0;
	}

	public static int RestoreAllInAppPurchases() {
		Log.d("REVO", "[BILLING] >>>>> NDKJavaLink.Java::RestoreAllInAppPurchases()");
		try {
			GameActivity.selfreference.gameView.mRenderer.RestoreAllPurchases();
		} catch (Exception e) {
			Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "", CBPURCHASE_FAILED, 1);
		}
		return 0;
	}

	public static void ShowOFAchievements() {
	}

	public static void ShowOFLeaderboard() {
	}

	public static void OFReportScore(int score, String leaderboard_id) {
	}

	public static void OFReportScore(int score, String str_display,
			String leaderboard_id) {
	}

	public static void OFUnlockAchievement(String ach_id, boolean show_of_anim) {
	}

	public static boolean OFLoggedInStatus() {
		return false;
	}

	/**
	 * Enabled Wi-Fi counts as WIFI even if unconnected; otherwise any known telephony network type
	 * counts as TELSERV.
	 */
	public static int GetNetworkStatus() {
		int return_status = NETSTATUS_UNKNOWN;
		WifiManager wm = (WifiManager) GameView.game_context.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			return_status = NETSTATUS_WIFI;
		} else {
			TelephonyManager tm = (TelephonyManager) GameView.game_context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getNetworkType() > TelephonyManager.NETWORK_TYPE_UNKNOWN)
				return_status = NETSTATUS_TELSERV;
		}
		if (return_status == NETSTATUS_WIFI) {
			Log.d("InternerStatus", "NETSTATUS_WIFI");
		} else if (return_status == NETSTATUS_TELSERV) {
			Log.d("InternerStatus", "NETSTATUS_TELSERV");
		} else if (return_status == NETSTATUS_UNKNOWN) {
			Log.d("InternerStatus", "NETSTATUS_UNKNOWN");
		} else {
			Log.d("InternerStatus", "Netstatus failed");
		}

		return return_status;

	}
	
	/**
	 * A forced check returns WAIT at once; callers poll again without "CHECK" to read the result.
	 */
	public static int GetOnlineStatus(boolean forceCheck){
		if(forceCheck){
			return_status = ONLINESTATUS_WAIT;
			CheckOnlinStatus myRunnable = new CheckOnlinStatus();
			Thread myThread = new Thread(myRunnable);
			myThread.start();
		}
		return return_status;

	}

}
