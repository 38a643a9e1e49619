/*
 * GameTest shows all three called once during start-up, before Game.Init: the expansion file path
 * as the app dir, the save folder as the doc dir, and the APK path.
 */
package com.briverio.game.natives;

/**
 * The native methods are bound at run time; calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
public class FileMgr {
	public native static void SetAppDir(String path);
	public native static void SetDocDir(String path);
	public native static void SetApkPath(String path);
}
