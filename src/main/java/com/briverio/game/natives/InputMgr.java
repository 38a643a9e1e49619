/*
 * Touch type is 0 for down, 1 for up and 2 for move, and key type is the KeyEvent action.
 * SetJoystickState gets -1 without a gamepad and 1 with one in GameTest.
 */
package com.briverio.game.natives;

/**
 * The native methods are bound at run time; calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
public class InputMgr {
	public native static void AddTouchEvent(int x,int y,int type,int id);
	public native static void AddKeyEvent(int keyCode,int type);
	public native static void SetJoystickState(int state);
}
