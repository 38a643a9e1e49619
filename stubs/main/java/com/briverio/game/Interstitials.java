package com.briverio.game;

import android.util.Log;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and logs the request.
 */
public class Interstitials {

	public static void show(String placement) {
		Log.d("ADS", "no ad shown for " + placement);
	}
}
