/*
 * Bridges Java and native game code: static helpers print to standard output and start background
 * HTTP requests tagged with a slot number, while native declarations let Java pass lifecycle,
 * screen, device, ad, purchase and Google Play events down. Two public static fields hold device
 * values for any caller.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils {
	public static String Android_ID;
	public static String DevLocale;
	public static void Print(String str) {
		System.out.println(str);
	}
	/**
	 * Each call starts a new thread and returns at once; the slot identifies which request a
	 * result belongs to.
	 */
	public static void StartAsyncHttpRequest(String url,int slot) {
		System.out.println("got request for " + url + " id=" + slot);
		Thread t = new Thread(new AsyncHttpRequest(url,slot));
        t.start();
	}
	//-------------------------callbacks----------------------------------------
	public native static void InitAll();
	/**
	 * Native methods throw UnsatisfiedLinkError if called before their library is loaded.
	 */
	public native static void DestroyAll();
	public native static void StopFMod();
	public native static void SetResolution(int w,int h);	
	public native static void SetDeviceInfo(String brand,String manufacturer,String version);
	public native static void SetDeviceLanguage(String language);
	public native static void Register();
	public native static void SetDUID(String id);
	public native static void AdResponse(int group);
	public native static void PurchaseResponse(int group,String ID,int status,int index);
	public native static void PurchasesRestored(int count);
	public native static void PurchasesRestoredFailed(int code);	
	public native static void GooglePlayAddGPUID(String gpuid);
	public native static void GooglePlayCleanGPUIDs();
	public native static void GooglePlaySetLogged(int logged);
	public native static void GooglePlayCreateGame(String name);
	public native static void GooglePlayJoinGame(String id,String accid);
	public native static void GooglePlayStartGame();
	public native static void GooglePlayIncrementPostsCount();
}
