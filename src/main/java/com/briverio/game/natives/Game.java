/*
 * GameTest shows Init called once with the longer side first, then Update and Render on frames,
 * ReloadTextures after a new surface, and the three boolean queries polled by the renderer.
 */
package com.briverio.game.natives;

/**
 * The native methods are bound at run time; calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
public class Game {
	public native static void Init(int w,int h,int tablet);
	public native static void Update();
	public native static void Render();
	public native static void ReloadTextures();
	public native static boolean AllowChangeOrientation();
	public native static boolean ForceQuit();
	public native static boolean HasMemoryProblemDevice();
}
