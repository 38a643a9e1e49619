/*
 * Draws the game on a GLES 2 surface and never calls the engine directly: the input handlers only
 * build MyTouchEvent and MyKeyEvent values and queue them on GameRenderer. GameTest shows them
 * reaching InputMgr on the next frame, in arrival order.
 */
package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GLES 2 surface. Touches and keys are queued on the renderer, which hands them to the
 * engine on the next frame.
 */
public class GameView extends GLSurfaceView {

	public static Context game_context;
	public GameRenderer mRenderer;

	public GameView(Context context) {
		super(context);
		game_context = context;
		// Must come before setRenderer, which GLSurfaceView requires.
		setEGLContextClientVersion(2);
		mRenderer = new GameRenderer(context.getAssets());
		setRenderer(mRenderer);
		setFocusableInTouchMode(true);
	}

	/**
	 * A second finger's POINTER_DOWN / POINTER_UP counts as DOWN / UP of that pointer; a move
	 * reports every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN)
			action = MotionEvent.ACTION_DOWN;
		else if (action == MotionEvent.ACTION_POINTER_UP)
			action = MotionEvent.ACTION_UP;
		// A move carries every pointer's position, so each pointer is queued. Down and up queue
		// only the pointer at getActionIndex, e.g. a POINTER_DOWN at index 1 queues (30, 40) with
		// id 1. Other actions, such as CANCEL, are dropped.
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				queueTouch(event, i, action);
		} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			queueTouch(event, event.getActionIndex(), action);
		}
		return true;
	}

	private void queueTouch(MotionEvent event, int i, int type) {
		// Keeps the pointer id rather than the index, since indices shift when a finger lifts.
		// Coordinates are truncated to int.
		mRenderer.queueTouchEvent(new MyTouchEvent((int) event.getX(i), (int) event.getY(i), type, event.getPointerId(i)));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		mRenderer.queueKeyEvent(new MyKeyEvent(event.getKeyCode(), event.getAction()));
		return true;
	}
}
