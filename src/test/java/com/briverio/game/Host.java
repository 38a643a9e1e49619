/*
 * Shared by the test classes, which all call reset() first in setUp. startGame skips the launch
 * gate by saving an expansion file path directly, and draw plays the GL thread's callbacks in
 * Android's order. obbPlace and obb build an expansion file that StartupActivity accepts, and
 * calls filters the engine call record.
 */
package com.briverio.game;

import android.content.Context;
import android.os.Environment;

import com.briverio.engine.Engine;
import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * What Android's GL thread and storage would do for the tests and the start example. Robolectric
 * keeps the app's static fields from test to test, so reset() clears those that the tests rely on.
 */
class Host {
	/**
	 * A java.lang.reflect.Proxy implementing GL10, so the renderer callbacks can be called without
	 * a GL context; every method lands in the lambda.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> "stand-in");

	static void reset() {
		Engine.clear();
		GameActivity.selfreference = null;
		GameActivity.setSavedObbPath(null);
		// Cleared so each test's first frame goes through the whole start-up again, as GameTest's
		// expected calls from Register onward show.
		GameRenderer.lib_loaded = false;
		NDKJavaLink.expansionFile = null;
	}

	/** The engine calls so far that start with one of the prefixes. */
	static List<String> calls(String... prefixes) {
		// A call matches if it starts with any prefix, so InputMgr.Add picks up both touch and key
		// calls. Order is kept.
		return Engine.calls.stream().filter(c -> Arrays.stream(prefixes).anyMatch(c::startsWith)).toList();
	}

	static GameActivity startGame() {
		GameActivity.setSavedObbPath(Environment.getExternalStorageDirectory() + "/main.obb");
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** The GL thread's part: a new surface of width x height, then frames. */
	static void draw(GameActivity game, int width, int height, int frames) {
		GameRenderer renderer = game.gameView.mRenderer;
		// Created, then changed, as Android orders them. Each draw is therefore a new surface,
		// which GameTest uses to trigger ReloadTextures.
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, width, height);
		for (int i = 0; i < frames; i++)
			renderer.onDrawFrame(GL);
	}

	/** Where Helpers puts the expansion file of version 30, one that StartupActivity looks for. */
	static File obbPlace() {
		Context context = RuntimeEnvironment.getApplication();
		return new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, 30)));
	}

	/** A sparse file of exactly StartupActivity.OBBFileSize bytes ending in a zip of the entries. */
	static File obb(File file, String... entries) throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory. Each entry's content is its own
		// name, which LaunchTest compares against.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : entries) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength extends the file without writing data, so the zip ends exactly at
			// OBBFileSize. A zip bigger than that would make the length negative, and setLength
			// would throw.
			raf.setLength(StartupActivity.OBBFileSize - zip.size());
			raf.seek(raf.length());
			raf.write(zip.toByteArray());
		}
		return file;
	}
}
