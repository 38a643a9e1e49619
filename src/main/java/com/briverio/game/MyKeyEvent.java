/*
 * Carries one key from GameView.dispatchKeyEvent through the renderer's queue into
 * InputMgr.AddKeyEvent, with its fields unchanged.
 */
package com.briverio.game;

/**
 * One key for the engine: type is the KeyEvent action.
 */
public class MyKeyEvent {
	public int keyCode;
	public int type;
	MyKeyEvent(int _keyCode, int _type) {
		keyCode = _keyCode;
		type = _type;
	}
}
