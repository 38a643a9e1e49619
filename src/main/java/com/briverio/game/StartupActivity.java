/*
 * Launch activity that checks, on each creation, whether the game's expansion file is present,
 * then hands control on and finishes. It first calls SavesRestoring.DoSmth. It then searches for
 * the file by name and exact byte size, starting the downloader activity if none is found, or
 * GameActivity if one is found and GameActivity.selfreference is null. expansionFilesDelivered
 * asks the expansion helper library first, then scans common storage directories, and saves the
 * found path through GameActivity.setSavedObbPath.
 */
package com.briverio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.briverio.game.downloader.SampleDownloaderActivity;
import com.savegame.SavesRestoring;

import java.io.File;
import java.util.List;

public class StartupActivity extends Activity {

	/**
	 * Every version code from APKCodeVersion through APKCodeVersion2 inclusive is tried, lowest
	 * first.
	 */
	public static int APKCodeVersion = 26;
	public static int APKCodeVersion2 = 35;		
	/**
	 * A candidate counts only if its length equals this exactly, so a partly written file is
	 * rejected.
	 */
	public static long OBBFileSize = 981143030;

	public static boolean expansionFilesDelivered(Context c) {
		String fileName = null;
		String path = null;
		boolean result = false;
		for (int i = APKCodeVersion; i <= APKCodeVersion2; i++) {
			// The expansion file name for version i; true requests the main file rather than the
			// patch file.
			fileName = Helpers.getExpansionAPKFileName(c, true, i);
			path = Helpers.generateSaveFileName(c, fileName);
			Log.d("OBB", "test " +path);
			// The library checks its standard save location; the final false keeps a wrong-size
			// file instead of deleting it.
			result = Helpers.doesFileExist(c, fileName, OBBFileSize, false);
			if (!result) {
				String possible_paths[] = { Environment.getExternalStorageDirectory().getPath() + "/", 
					Environment.getExternalStorageDirectory().getPath() + "/Android/obb/",
					"/sdcard/",
					"/mnt/sdcard/",
					"/mnt/shell/emulated/obb/",
					"/mnt/sdcard/",
					"/mnt/sdcard/Android/obb/",
					"/sdcard/Android/obb/",
					"/sdcard0/Android/obb/",
					"/mnt/sdcard0/Android/obb/",
					"/storage/sdcard0/Android/obb/",
					"/storage/emulated/0/Android/obb/",
					"/mnt/external_sd/Android/obb/"
					 };
				for (String pth : possible_paths) {
				// Looks in a package-named subdirectory of each root, for example
				// /sdcard/Android/obb/ + package + / + fileName.
				String filename = pth+c.getPackageName()+"/"+fileName;
				File file = new File(filename);
				Log.d("OBB", "file ["+filename+"] exists "+(file.exists() ? "YES" : "NO")+" size "+file.length()+" == "+OBBFileSize);
				if (file.exists() && file.length() == OBBFileSize) {
					Log.d("OBB", "Found obb file in "+filename);
					path = filename;
					result = true;
					break;
				 }
				}
				if (!result) {
					String possible_paths2[] = { Environment.getExternalStorageDirectory().getPath() + "/", 
						"/sdcard/",
						"/mnt/sdcard/",
						"/mnt/shell/emulated/",
						"/mnt/sdcard/",
						"/sdcard0/",
						"/mnt/sdcard0/",
						"/storage/sdcard0/",
						"/storage/emulated/0/",
						"/mnt/external_sd/"
						 };
					for (String pth : possible_paths2) {
						// Looks for the file directly in each root; the roots already end in a
						// slash, and java.io.File collapses the doubled separator.
						String filename = pth+"/"+fileName;
						File file = new File(filename);
						Log.d("OBB", "file ["+filename+"] exists "+(file.exists() ? "YES" : "NO")+" size "+file.length()+" == "+OBBFileSize);
						if (file.exists() && file.length() == OBBFileSize) {
							Log.d("OBB", "Found obb file in "+filename);
							path = filename;
							result = true;
							break;
						}
					}
				}
			} else {
				Log.d("OBB", "FOUND");
				result = true;
			}
			// The first version code with a match wins, so later codes are never checked.
			if (result) {	
				break;
			}
		}
		if (result) {
			Log.d("OBB","SAVE "+path);
			// Saved only on success; the path is whichever location matched.
			GameActivity.setSavedObbPath(path);
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SavesRestoring.DoSmth(this);
		super.onCreate(savedInstanceState);
		Log.i("StartupActivity", "oncreate()"+(savedInstanceState==null ? "NULL" : "saved"));
		Log.d("OS_INFO", "OS_INFO : manuf  = " + Build.MANUFACTURER + ", model = " + Build.MODEL + ", product = " + Build.PRODUCT);
		if (!expansionFilesDelivered(this)) {
			Intent launchGame = new Intent(this,
					SampleDownloaderActivity.class);
			startActivity(launchGame);
		} else {
			// Starts GameActivity only when selfreference is null, so a second one is not launched
			// over an existing one.
			if (GameActivity.selfreference == null) {
			Intent launchGame = new Intent(this,
					GameActivity.class);
			startActivity(launchGame);
			}
		}
		// Runs in every branch, so this activity never stays on screen.
		finish();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
	}


	private boolean needStartApp() {
        boolean ret = true;
        ActivityManager am = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
        // Scans up to 1024 tasks for the first whose base activity belongs to this package. The
        // result is true if that task holds exactly one activity, or if no such task is found.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks( 1024 );
        if( !taskInfo.isEmpty() ) {
                String ourAppPackageName = getPackageName();
                int i = 0;
                int n = taskInfo.size();
                while( i < n ) {
                        ActivityManager.RunningTaskInfo ti = taskInfo.get( i );
                        if( ourAppPackageName.equals( ti.baseActivity.getPackageName() ) ) {
                                ret = ti.numActivities == 1;
                                break;
                        }
                        i++;
                }
        }
        return ret;
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );
}

}
