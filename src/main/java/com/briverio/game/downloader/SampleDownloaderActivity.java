/*
 * Computes the expected path the same way the launch gate looks for it, from Helpers and
 * StartupActivity.APKCodeVersion2. It keeps no state of its own, so nothing needs saving when the
 * screen is recreated.
 */
package com.briverio.game.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.briverio.game.StartupActivity;
import com.briverio.sog.R;
import com.google.android.vending.expansion.downloader.Helpers;

/**
 * Shown while the expansion file is missing: it says where the file is expected, and its button
 * opens the game's Google Play page, which delivers expansion files. Once the file is there,
 * resuming opens the game.
 */
public class SampleDownloaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		// The true argument asks Helpers for the main file name rather than the patch one.
		// generateSaveFileName turns it into a full path under the app's obb folder.
		String expected = Helpers.generateSaveFileName(this,
				Helpers.getExpansionAPKFileName(this, true, StartupActivity.APKCodeVersion2));
		((TextView) findViewById(R.id.status)).setText(getString(R.string.obb_missing, expected));
		findViewById(R.id.open_play).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()))));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate. Finishing afterwards
		// keeps Back from returning here.
		if (StartupActivity.expansionFilesDelivered(this)) {
			startActivity(new Intent(this, GameActivity.class));
			finish();
		}
	}
}
