/*
 * Plays the GL thread's part by hand through Host.draw and onDrawFrame, then compares Engine.calls
 * with the exact order expected. That covers start-up once, Update and Render on frames, the
 * texture reload after a new surface, and input handed over only on a frame. It also checks the
 * rotation and quit flags, the gamepad report, and the helpers that print a file tree and log heap
 * use.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briverio.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.InputDeviceBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

/** Game start, frame loop, touch and key input, diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	private static MotionEvent touch(int action, int... xy) {
		// Pointer i gets id i, so ids equal indices. For POINTER_DOWN and POINTER_UP the caller
		// must put the pointer index into the action's index bits.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@Config(qualifiers = "large")
	public void firstFrameStartsEngineWithNormalisedSizeThenFramesUpdateAndRender() {
		GameActivity game = Host.startGame();
		// Under the large qualifier, a 562 x 1024 surface reaches Game.Init as (1024, 600, 1): the
		// longer side first, the shorter side as 600 rather than 562, and tablet flag 1.
		Host.draw(game, 562, 1024, 2);
		String storage = Environment.getExternalStorageDirectory().getPath();
		// One list covers both frames: start-up runs once, and Update and Render appear once
		// though two frames were drawn, followed by the quit check.
		assertEquals(Arrays.asList("Utils.Register()", "Utils.InitAll()", "Utils.SetDeviceLanguage(en)",
				"FileMgr.SetAppDir(" + storage + "/main.obb)", "FileMgr.SetDocDir(" + storage + "/games/revo/sgas/)",
				"FileMgr.SetApkPath(" + game.getPackageResourcePath() + ")",
				"Utils.SetDeviceInfo(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT + ")",
				"Game.Init(1024, 600, 1)", "Game.ForceQuit()", "Game.AllowChangeOrientation()",
				"InputMgr.SetJoystickState(-1)", "Game.Update()", "Game.Render()", "Game.ForceQuit()"), Engine.calls);
	}

	@Test
	public void newSurfaceReloadsTexturesForOneFrame() {
		GameActivity game = Host.startGame();
		Host.draw(game, 720, 1280, 1);
		assertEquals(Arrays.asList("Game.Init(1280, 720, 0)"), Host.calls("Game.Init"));
		Engine.calls.clear();
		// A second Host.draw is a new surface, so Init is not repeated. Over its two frames
		// ReloadTextures comes once, before the single Update.
		Host.draw(game, 720, 1280, 2);
		assertEquals(Arrays.asList("Game.ReloadTextures()", "Game.Update()"), Host.calls("Game.ReloadTextures", "Game.Update"));
	}

	@Test
	public void engineFlagsTurnRotationAndQuit() {
		GameActivity game = Host.startGame();
		Host.draw(game, 720, 1280, 1);
		// The Engine flags are what Game.AllowChangeOrientation and Game.ForceQuit answer. Each
		// frame applies them, locking or freeing rotation and finishing the activity.
		Engine.allowChangeOrientation = false;
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());
		Engine.allowChangeOrientation = true;
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertFalse(game.isFinishing());
		Engine.forceQuit = true;
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		assertTrue(game.isFinishing());
	}

	@Test
	public void appDestroyQuits() {
		GameActivity game = Host.startGame();
		// Static, yet it finishes the running activity without any frame drawn.
		GameRenderer.appDestroy();
		assertTrue(game.isFinishing());
	}

	@Test
	public void gamepadIsReportedToEngine() {
		GameActivity game = Host.startGame();
		Host.draw(game, 720, 1280, 1);
		// The gamepad is added after the first frame. The next frame reports 1, and no -1 was
		// reported before it.
		shadowOf(game.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder().setId(7)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).setName("pad").build());
		game.gameView.mRenderer.onDrawFrame(Host.GL);
		assertEquals(Arrays.asList("InputMgr.SetJoystickState(1)"), Host.calls("InputMgr.SetJoystickState"));
	}

	@Test
	public void touchesAndKeysReachEngineOnNextFrame() {
		GameActivity game = Host.startGame();
		Host.draw(game, 720, 1280, 1);
		GameView view = game.gameView;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		// No index bits are set, so the lifted pointer is index 0. The engine gets an up at (11,
		// 21) for id 0 and none for id 1.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 11, 21, 31, 41));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Nothing reaches the engine before a frame runs, since the view only queues. Keys go
		// through the activity's dispatch down to the view.
		assertEquals(0, Host.calls("InputMgr.Add").size());
		view.mRenderer.onDrawFrame(Host.GL);
		// each in the order it came
		assertEquals(Arrays.asList("InputMgr.AddTouchEvent(10, 20, 0, 0)", "InputMgr.AddTouchEvent(30, 40, 0, 1)",
				"InputMgr.AddTouchEvent(11, 21, 2, 0)", "InputMgr.AddTouchEvent(31, 41, 2, 1)",
				"InputMgr.AddTouchEvent(11, 21, 1, 0)", "InputMgr.AddKeyEvent(4, 0)", "InputMgr.AddKeyEvent(4, 1)"),
				Host.calls("InputMgr.Add"));
	}

	@Test
	public void diagnosticsPrintFileTreeAndLogHeap() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "tree");
		new File(root, "sub").mkdirs();
		new File(root, "sub/a.txt").createNewFile();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is swapped in try/finally, so a throw cannot leave it redirected.
		System.setOut(new PrintStream(out));
		try {
			GameRenderer.Process(root);
		} finally {
			System.setOut(stdout);
		}
		// The tree is printed depth-first, one space of indent per level, with [DIR] or [FILE]
		// before each name.
		assertEquals("[DIR] tree\n [DIR] sub\n  [FILE] a.txt\n", out.toString());
		GameRenderer.logHeap();
		// Index 1, because logHeap writes more than one MEMORY line and the second gives the
		// native heap.
		assertTrue(ShadowLog.getLogsForTag("MEMORY").get(1).msg.startsWith("debug.heap native: allocated "));
	}
}
