/*
 * Drives NDKJavaLink.SendCommand, the engine's single entry into Java, against a started game
 * whose start-up frame has run. Each command's effect is checked through Robolectric shadows:
 * started intents, view flags, orientation, logs and the Engine.calls record. The online check and
 * the HTTP request finish on other threads, so they are observed by bounded polling with short
 * sleeps.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.briverio.engine.Engine;
import com.briverio.game.natives.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** Engine commands, purchases, network and online status, HTTP requests. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	private GameActivity game;

	@Before
	public void setUp() {
		// Host.reset comes first, since static fields set by an earlier test would leak in. Then
		// one frame on a 720 x 1280 surface, so every test starts after the engine's start-up.
		Host.reset();
		game = Host.startGame();
		Host.draw(game, 720, 1280, 1);
	}

	/**
	 * SendCommand takes ten arguments, and the five trailing ints are always zero here.
	 */
	private static int command(int cmd, String s, String s2, String s3, int n) {
		return NDKJavaLink.SendCommand(cmd, s, s2, s3, n, 0, 0, 0, 0, 0);
	}

	private String sharedText() {
		// Each call consumes the next started intent, so calls must follow the order in which the
		// commands started activities.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent under EXTRA_INTENT, and the text sits on that inner
		// intent.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static int pollOnlineStatus() throws InterruptedException {
		// Starts at WAIT and polls every 10 ms, up to 500 times or about 5 s. WAIT comes back only
		// if the check never finished.
		int status = NDKJavaLink.ONLINESTATUS_WAIT;
		for (int i = 0; i < 500 && status == NDKJavaLink.ONLINESTATUS_WAIT; i++) {
			Thread.sleep(10);
			status = command(NDKJavaLink.CMD_ONLINESTATUS, "POLL", null, null, 0);
		}
		return status;
	}

	@Test
	public void linkScreenAndShareCommands() {
		assertEquals(-1, command(NDKJavaLink.CMD_OPENLINK, "https://example.com/game", null, null, 0));
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.com/game", link.getDataString());

		command(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, null, 1);
		assertTrue(game.gameView.getKeepScreenOn());
		command(NDKJavaLink.CMD_SET_KEEPSCREENON, null, null, null, 0);
		assertFalse(game.gameView.getKeepScreenOn());

		// The share commands take s3 as the text and s2 as the link, and share the text, a space,
		// then the link. CMD_POST_GOOGLE_PLUS drops the link.
		command(NDKJavaLink.CMD_RESULTSCREEN_SHARE, null, "https://example.com", "My score", 0);
		assertEquals("My score https://example.com", sharedText());
		command(NDKJavaLink.CMD_POST_FACEBOOK, null, "https://example.com", "Facebook post", 0);
		assertEquals("Facebook post https://example.com", sharedText());
		command(NDKJavaLink.CMD_POST_GOOGLE_PLUS, null, "ignored", "Google+ post", 0);
		assertEquals("Google+ post", sharedText());

		command(NDKJavaLink.CMD_DISABLE_SCREEN_ROTATION, null, null, null, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());
		command(NDKJavaLink.CMD_ENABLE_SCREEN_ROTATION, null, null, null, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void adsGooglePlayGamesAndUnknownCommands() {
		// Only the first interstitial writes an ADS log, because CMD_HIDE_NAB in between silences
		// the second.
		command(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, null, null, 0);
		command(NDKJavaLink.CMD_HIDE_NAB, null, null, null, 0);
		command(NDKJavaLink.CMD_SHOW_INTERSTITIALAD, null, null, null, 0);
		assertEquals(1, ShadowLog.getLogsForTag("ADS").size());

		// Every Google Play Games command answers -1. After the loop the engine's last call
		// reports not logged in, which CMD_OF_LOGGEDIN then reads as 0.
		for (int cmd : new int[] { NDKJavaLink.CMD_GP_SHOW_LEADERBOARD, NDKJavaLink.CMD_GP_SHOW_ACHIEVEMENTS,
				NDKJavaLink.CMD_GP_UPDATE_SCORE, NDKJavaLink.CMD_GP_UPDATE_ACHIEVEMENT, NDKJavaLink.CMD_SAVE_DATA_TO_CLOUD,
				NDKJavaLink.CMD_GP_STARTNETWORK_GAME, NDKJavaLink.CMD_LOGIN_TO_GOOGLE_GAMES })
			assertEquals(-1, command(cmd, null, null, null, 3));
		assertEquals("Utils.GooglePlaySetLogged(0)", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals(0, command(NDKJavaLink.CMD_OF_LOGGEDIN, null, null, null, 0));
		assertEquals(-1, command(99, null, null, null, 0));
	}

	@Test
	public void restartOpensNewGame() throws Exception {
		// The expansion file must be in place, or the new StartupActivity would open the
		// downloader instead of the game.
		Host.obb(Host.obbPlace());
		command(NDKJavaLink.CMD_RESTART, null, null, null, 0);
		assertTrue(game.isFinishing());
		Intent startup = shadowOf(game).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
		// setup runs the new StartupActivity through resume. Since Restart cleared selfreference,
		// it starts the game instead of treating it as already running.
		StartupActivity again = Robolectric.buildActivity(StartupActivity.class, startup).setup().get();
		assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void purchasesAnswerNotPaidAfterNextFrameAndRestoreFindsNone() {
		// Both commands answer 0 at once and reach the engine only from later frames. The purchase
		// arrives as PurchaseResponse with its number 42 and name coins, then the restore as
		// PurchasesRestored(0).
		assertEquals(0, command(NDKJavaLink.CMD_INAPPPURCHASE, "coins", null, null, 42));
		assertEquals(0, command(NDKJavaLink.CMD_RESTOREALL, null, null, null, 0));
		Engine.calls.clear();
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		assertEquals(Arrays.asList("Utils.PurchaseResponse(42, coins, 1, 1)", "Utils.PurchasesRestored(0)"),
				Host.calls("Utils.Purchase"));

		// With no activity, the answer reaches the engine during the command itself, with no frame
		// drawn.
		GameActivity.selfreference = null;
		assertEquals(0, command(NDKJavaLink.CMD_INAPPPURCHASE, "gems", null, null, 7));
		assertEquals("Utils.PurchaseResponse(42, gems, 1, 1)", Engine.calls.get(Engine.calls.size() - 1));
	}

	@Test
	public void networkAndOnlineStatus() throws Exception {
		// WiFi enabled gives WIFI. With WiFi off, the telephony network type decides: LTE gives
		// TELSERV and unknown gives UNKNOWN.
		assertEquals(NDKJavaLink.NETSTATUS_WIFI, command(NDKJavaLink.CMD_NETWORKSTATUS, null, null, null, 0));
		game.getSystemService(WifiManager.class).setWifiEnabled(false);
		shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(NDKJavaLink.NETSTATUS_TELSERV, command(NDKJavaLink.CMD_NETWORKSTATUS, null, null, null, 0));
		shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals(NDKJavaLink.NETSTATUS_UNKNOWN, command(NDKJavaLink.CMD_NETWORKSTATUS, null, null, null, 0));

		// CHECK answers WAIT at once, and the result shows up only in later POLLs: TRUE while
		// connected, FALSE once no active network is left.
		assertEquals(NDKJavaLink.ONLINESTATUS_WAIT, command(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", null, null, 0));
		assertEquals(NDKJavaLink.ONLINESTATUS_TRUE, pollOnlineStatus());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(NDKJavaLink.ONLINESTATUS_WAIT, command(NDKJavaLink.CMD_ONLINESTATUS, "CHECK", null, null, 0));
		assertEquals(NDKJavaLink.ONLINESTATUS_FALSE, pollOnlineStatus());
	}

	@Test
	public void asyncHttpRequestReachesServerAndLogsAnswer() throws Exception {
		// Port 0 lets the OS choose a free port, read back through getAddress. The handler answers
		// 200 with a five-byte body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/score", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("hello".getBytes());
			exchange.close();
		});
		server.start();
		try {
			Utils.StartAsyncHttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/score", 5);
			// The request runs on another thread, so this waits up to about 5 s for its log line.
			for (int i = 0; i < 500 && ShadowLog.getLogsForTag("HTTP").isEmpty(); i++)
				Thread.sleep(10);
			assertEquals("slot 5: 200, 5 bytes", ShadowLog.getLogsForTag("HTTP").get(0).msg);
		} finally {
			server.stop(0);
		}
	}
}
