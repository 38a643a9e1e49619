/*
 * Only records each path call in Engine.calls; no native code runs.
 */
package com.briverio.engine;

import com.briverio.game.natives.FileMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the engine stand-in: see Engine. */
@Implements(FileMgr.class)
public class ShadowFileMgr {
	@Implementation public static void SetAppDir(String path) { Engine.call("FileMgr.SetAppDir", path); }
	@Implementation public static void SetDocDir(String path) { Engine.call("FileMgr.SetDocDir", path); }
	@Implementation public static void SetApkPath(String path) { Engine.call("FileMgr.SetApkPath", path); }
}
