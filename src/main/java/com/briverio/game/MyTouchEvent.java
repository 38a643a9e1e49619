/*
 * Carries one pointer from GameView through the renderer's queue. GameTest shows x, y, type and id
 * reaching InputMgr.AddTouchEvent in that order.
 */
package com.briverio.game;

/**
 * One touch for the engine: type is the MotionEvent action (down, move or up) of pointer id.
 */
public class MyTouchEvent {
	public int x;
	public int y;
	public int type;
	public int id;
	MyTouchEvent(int _x, int _y, int _type, int _id) {
		x = _x;
		y = _y;
		type = _type;
		id = _id;
	}
}
