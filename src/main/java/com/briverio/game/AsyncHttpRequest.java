/*
 * Meant for a worker thread: it opens the URL with HttpURLConnection's default GET, reads the body
 * only to count its bytes, and logs the status and the count. Any failure, from a malformed URL to
 * a dropped connection, ends as one error line instead.
 */
package com.briverio.game;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the URL on its own thread and logs the answer with its slot. The engine has no
 * callback for the answer.
 */
public class AsyncHttpRequest implements Runnable {
	private String url;
	private int slot;

	public AsyncHttpRequest(String _url, int _slot) {
		url = _url;
		slot = _slot;
	}

	public void run() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			int code = con.getResponseCode();
			// From 400 up the body is on the error stream, and getInputStream would throw there.
			// getErrorStream can give null, which counts as 0 bytes.
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			int length = in == null ? 0 : in.readAllBytes().length;
			con.disconnect();
			Log.d("HTTP", "slot " + slot + ": " + code + ", " + length + " bytes");
		} catch (Exception e) {
			Log.e("HTTP", "slot " + slot + ": " + e);
		}
	}
}
