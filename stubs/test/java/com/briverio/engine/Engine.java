package com.briverio.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine (library "game"), which is not rebuilt here. The shadows of the
 * natives classes record every call in order with its arguments, e.g. "Game.Init(1280, 720, 0)",
 * and print it. The answers are fields that a test may set; clear() restores them.
 */
public class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	public static boolean allowChangeOrientation = true;
	public static boolean forceQuit = false;
	public static boolean hasMemoryProblemDevice = false;

	static void call(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i > 0 ? ", " : "").append(args[i]);
		String text = call.append(')').toString();
		System.out.println("engine: " + text);
		calls.add(text);
	}

	public static void clear() {
		calls.clear();
		allowChangeOrientation = true;
		forceQuit = false;
		hasMemoryProblemDevice = false;
	}
}
