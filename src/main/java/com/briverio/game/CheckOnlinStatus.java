/*
 * Needs GameView.game_context, so a GameView must exist first. Its only output is the shared
 * static NDKJavaLink.return_status, and no active network, or one that is not connected, gives
 * ONLINESTATUS_FALSE.
 */
package com.briverio.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sets NDKJavaLink.return_status from the device's active network.
 */
public class CheckOnlinStatus implements Runnable {
	public void run() {
		ConnectivityManager cm = (ConnectivityManager) GameView.game_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		NDKJavaLink.return_status = (info != null && info.isConnected()) ? NDKJavaLink.ONLINESTATUS_TRUE : NDKJavaLink.ONLINESTATUS_FALSE;
	}
}
