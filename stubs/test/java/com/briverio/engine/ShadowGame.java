/*
 * Records each call; the three boolean answers come from Engine fields that a test sets, not from
 * the engine.
 */
package com.briverio.engine;

import com.briverio.game.natives.Game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the engine stand-in: see Engine. */
@Implements(Game.class)
public class ShadowGame {
	@Implementation public static void Init(int w, int h, int tablet) { Engine.call("Game.Init", w, h, tablet); }
	@Implementation public static void Update() { Engine.call("Game.Update"); }
	@Implementation public static void Render() { Engine.call("Game.Render"); }
	@Implementation public static void ReloadTextures() { Engine.call("Game.ReloadTextures"); }
	@Implementation public static boolean AllowChangeOrientation() {
		Engine.call("Game.AllowChangeOrientation");
		return Engine.allowChangeOrientation;
	}
	@Implementation public static boolean ForceQuit() {
		Engine.call("Game.ForceQuit");
		return Engine.forceQuit;
	}
	@Implementation public static boolean HasMemoryProblemDevice() {
		Engine.call("Game.HasMemoryProblemDevice");
		return Engine.hasMemoryProblemDevice;
	}
}
