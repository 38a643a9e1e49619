/*
 * A plain mutable record with no logic of its own; a new entry starts in state 1 with loop_entry
 * 0.
 */
package com.briverio.game;

/**
 * One playable slot of SoundSystem. state: 1 = stopped, 2 = playing, 3 = paused.
 */
public class SndStreamEntry {
	public int idx;
	public int snd_id;
	public SndResDuration snd_res;
	public int stream_id;
	public int loop_entry = 0;
	public int state = 1;
	public long start_milis;
}
