/*
 * Exercises StartupActivity as a launch gate: each test prepares storage, runs one StartupActivity
 * through setup, and reads the single activity it started. That is GameActivity when an expansion
 * file of exactly OBBFileSize is found, SampleDownloaderActivity otherwise, and none while a game
 * runs. It also covers the downloader screen, the one-time copy of saves from assets, and
 * NDKJavaLink's lookups inside the zip.
 */
package com.briverio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.briverio.game.downloader.SampleDownloaderActivity;
import com.briverio.sog.R;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The launch gate, the expansion file screen, save restore, expansion file reading. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final File storage = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() {
		Host.reset();
	}

	private Intent launch() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// StartupActivity always finishes on setup, and getNextStartedActivity gives null when it
		// started nothing.
		assertTrue(startup.isFinishing());
		return shadowOf(startup).getNextStartedActivity();
	}

	@Test
	public void expansionFileAtHelpersPlaceOpensGame() throws Exception {
		String path = Host.obb(Host.obbPlace()).getPath();
		assertEquals(GameActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(path, GameActivity.getSavedObbPath());
	}

	@Test
	public void expansionFileUnderStorageRootOpensGame() throws Exception {
		// A file under the storage root, with the name Helpers gives for version 26, is accepted
		// as well, and that path is saved.
		File file = Host.obb(new File(storage, Helpers.getExpansionAPKFileName(context, true, 26)));
		assertEquals(GameActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(file, new File(GameActivity.getSavedObbPath()));
	}

	@Test
	public void missingOrWrongSizeFileOpensDownloader() throws Exception {
		Host.obbPlace().getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(Host.obbPlace(), "rw")) {
			// One byte short is enough to be rejected: the size must match exactly, and no path is
			// saved.
			raf.setLength(StartupActivity.OBBFileSize - 1);
		}
		assertEquals(SampleDownloaderActivity.class.getName(), launch().getComponent().getClassName());
		assertNull(GameActivity.getSavedObbPath());
	}

	@Test
	public void runningGameIsNotOpenedAgain() throws Exception {
		Host.obb(Host.obbPlace());
		// A live GameActivity holds selfreference, so a new launch starts nothing.
		Host.startGame();
		assertNull(launch());
	}

	@Test
	public void downloaderShowsPlaceOpensPlayAndOpensGameOnceFileIsThere() throws Exception {
		ActivityController<SampleDownloaderActivity> controller = Robolectric.buildActivity(SampleDownloaderActivity.class).setup();
		SampleDownloaderActivity downloader = controller.get();
		String text = ((TextView) downloader.findViewById(R.id.status)).getText().toString();
		// The status text holds the full expected path of the main file under Android/obb.
		assertTrue(text, text.contains(storage + "/Android/obb/com.briverio.sog/main.35.com.briverio.sog.obb"));
		downloader.findViewById(R.id.open_play).performClick();
		Intent play = shadowOf(downloader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("market://details?id=com.briverio.sog", play.getDataString());

		Host.obb(Host.obbPlace());
		// Pausing and resuming reruns onResume's check, now that the file exists.
		controller.pause().resume();
		assertEquals(GameActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void savesFromAssetsAreRestoredWithoutOverwriting() throws Exception {
		File saves = new File(storage, "games/revo/sgas");
		// The first launch copies slot1.sav from assets. Once that file has changed, a second
		// launch leaves it alone.
		launch();
		assertEquals("saved game\n", new String(Files.readAllBytes(new File(saves, "slot1.sav").toPath())));
		Files.write(new File(saves, "slot1.sav").toPath(), "played".getBytes());
		launch();
		assertEquals("played", new String(Files.readAllBytes(new File(saves, "slot1.sav").toPath())));
	}

	@Test
	public void expansionFileReading() throws Exception {
		Host.obb(Host.obbPlace(), "bin/a.etc", "bin/aL.etc", "bin/b.etc", "c.txt");
		launch();
		Robolectric.buildActivity(GameActivity.class).setup();
		// Names are looked up under bin/: a.etc is found there, while c.txt sits at the root and
		// is not. Each entry's bytes are its own path, so the result shows which entry was read.
		assertEquals(1, NDKJavaLink.ObbContainsFile("a.etc"));
		assertEquals(0, NDKJavaLink.ObbContainsFile("c.txt"));
		assertArrayEquals("bin/a.etc".getBytes(), NDKJavaLink.ObbGetFile("a.etc"));

		// On a low-RAM device, a.etc is served from aL.etc, while b.etc, which has no L entry, is
		// served as is.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
		assertArrayEquals("bin/aL.etc".getBytes(), NDKJavaLink.ObbGetFile("a.etc"));
		assertArrayEquals("bin/b.etc".getBytes(), NDKJavaLink.ObbGetFile("b.etc"));
	}
}
