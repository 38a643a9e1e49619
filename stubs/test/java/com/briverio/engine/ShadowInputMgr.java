/*
 * Only records each input call in Engine.calls; no native code runs.
 */
package com.briverio.engine;

import com.briverio.game.natives.InputMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the engine stand-in: see Engine. */
@Implements(InputMgr.class)
public class ShadowInputMgr {
	@Implementation public static void AddTouchEvent(int x, int y, int type, int id) { Engine.call("InputMgr.AddTouchEvent", x, y, type, id); }
	@Implementation public static void AddKeyEvent(int keyCode, int type) { Engine.call("InputMgr.AddKeyEvent", keyCode, type); }
	@Implementation public static void SetJoystickState(int state) { Engine.call("InputMgr.SetJoystickState", state); }
}
