/*
 * Drives one cold start under Robolectric: clears Host, optionally links the expansion file,
 * builds StartupActivity from a launcher intent, then builds whichever activity it asked for with
 * that same intent. All settings come from system properties, so a command line steers the run.
 */
package com.briverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.briverio.game.downloader.SampleDownloaderActivity;
import com.briverio.sog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The start, outside the tests (README runs it): launches StartupActivity as Android's launcher
 * does, with the expansion file that -Dobb names linked where Helpers expects it, and follows the
 * activity that it opens. For GameActivity it does the GL thread's part: surface created, changed
 * to -Dsize (720x1280 unless given), three frames. The engine stand-in prints what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Host.reset();
		Context context = RuntimeEnvironment.getApplication();
		String obb = System.getProperty("obb", "");
		if (!obb.isEmpty()) {
			File place = Host.obbPlace();
			place.getParentFile().mkdirs();
			// The target is made absolute because a relative link target would resolve against the
			// link's own folder, not the working directory; creating the link throws if something
			// already sits at place.
			Files.createSymbolicLink(place.toPath(), new File(obb).getAbsoluteFile().toPath());
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(context, StartupActivity.class.getName());
		Activity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
		// Null when StartupActivity started nothing, and then the next line throws.
		Intent next = shadowOf(startup).getNextStartedActivity();
		System.out.println("opened: " + next.getComponent().getClassName());
		if (next.getComponent().getClassName().equals(GameActivity.class.getName())) {
			// For 1080x1920 this gives width 1080 and height 1920.
			String[] size = System.getProperty("size", "720x1280").split("x");
			GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
			Host.draw(game, Integer.parseInt(size[0]), Integer.parseInt(size[1]), 3);
		} else {
			// Every other target is built as the downloader, whatever its class name.
			Activity downloader = Robolectric.buildActivity(SampleDownloaderActivity.class, next).setup().get();
			System.out.println(((TextView) downloader.findViewById(R.id.status)).getText());
		}
	}
}
