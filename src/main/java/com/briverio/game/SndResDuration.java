/*
 * Pairs an int id with a long millisecond count and an optional name.
 */
package com.briverio.game;

public class SndResDuration {
	public long millis;
	SndResDuration(int _rid, long _millis) {
		rid = _rid;
		millis = _millis;
	}
	
	public int rid;
	public String name;
	
}
