package com.savegame;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Replacement for the outside save-restoring code: copies each file under the APK's assets
 * folder savegame/ into the game's save folder, unless a file of that name is there already.
 */
public class SavesRestoring {

	public static void DoSmth(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "games/revo/sgas");
		try {
			for (String name : context.getAssets().list("savegame")) {
				File target = new File(dir, name);
				if (target.exists())
					continue;
				dir.mkdirs();
				try (InputStream in = context.getAssets().open("savegame/" + name)) {
					Files.copy(in, target.toPath());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
