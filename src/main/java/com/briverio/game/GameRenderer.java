/*
 * Drives the native game from a GLSurfaceView renderer. The first onDrawFrame loads the library
 * and passes it folders, device data and the screen size. Later frames pass on gamepad presence
 * and queued touch and key events, then update and render. Other threads reach the render thread
 * through synchronized event queues and through static purchase fields that are acted on at the
 * end of the next frame. GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so
 * init sees the adjusted screen size. A context recreated after loading costs one frame of texture
 * reloading instead of an update.
 */
package com.briverio.game;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.InputDevice;

import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Wrapper for native library
public class GameRenderer implements GLSurfaceView.Renderer {


	
	/**
	 * Filled by queueTouchEvent and emptied oldest-first by getTouchEvent; both lock on this
	 * renderer, as the key queue's methods do.
	 */
	private ArrayList<MyTouchEvent> myTouchEventQueue = new ArrayList<MyTouchEvent>();
	private ArrayList<MyKeyEvent> myKeyEventQueue = new ArrayList<MyKeyEvent>();
	
	/**
	 * Set only at the end of init; onSurfaceCreated uses it to tell a recreated context from the
	 * first one.
	 */
	static public boolean lib_loaded = false;
	private AssetManager assetManager;
	
	/**
	 * Last orientation permission seen from the game; starting at true means a first reading of
	 * false disables rotation.
	 */
	boolean allowChangeOrientation = true;
	/**
	 * Frames left that reload textures instead of updating; onSurfaceCreated sets it to 1 once the
	 * library is loaded.
	 */
	int callReloading = 0;
	
	static public boolean called_init = false;
	
	/**
	 * Clearing initDone makes the first onDrawFrame run init.
	 */
	public GameRenderer(AssetManager am){
		this.assetManager = am;
		initDone = false;
		called_init = false;
	}	
	/**
	 * Native callback handle for the pending purchase, passed to MakeRequestPurchase and also used
	 * when a request fails.
	 */
	public static int  cbMarketPtr = 0;
	
	/**
	 * Non-null means a purchase waits for the next frame; MakePurchase sets it and onDrawFrame
	 * clears it after sending.
	 */
	public static String billingProductId = null;
	public static String billingDevPayload = null;
	/**
	 * Handled only on a frame with no pending purchase.
	 */
	public static boolean restoreAllPurchases = false;
	
	public boolean initDone;
	
	public void init(AssetManager am){
		Log.d("TAG", "INIT GAME RENDERER");

		// The library must be loaded before any native call below.
		System.loadLibrary("game");
		
		Utils.Register();
		Utils.InitAll();
		
		// The OBB path doubles as the app directory and is created if missing.
		String pathApp =  GameActivity.getSavedObbPath();
		Log.d("DOG", "2=" + (pathApp==null?"no obb path":pathApp));
		
		File extStore = Environment.getExternalStorageDirectory();
		String sdCard = extStore.getAbsolutePath();
		// Documents folder under the external storage root, also created if missing.
		String pathDoc = sdCard + "/games/revo/sgas/";
		Log.d("DOG", "Output folder " + pathDoc);
		
		File f = new File(pathApp);
		if(!f.exists()){
			f.mkdirs();
		}
		
		 f = new File(pathDoc);
		if(!f.exists()){
			f.mkdirs();
		}
		
		Log.e("REVOGT", "sending folders");
		// Folders and device data go in before Game.Init, which gets the size stored by
		// onSurfaceChanged and 1 for a tablet, 0 otherwise.
		Utils.SetDeviceLanguage(Utils.DevLocale);
		FileMgr.SetAppDir(pathApp);
		FileMgr.SetDocDir(pathDoc);
		FileMgr.SetApkPath(GameActivity.apkFilePath);
		Utils.SetDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
		Log.d("REVO", "Game.Init call");
		
		Game.Init(scrWidth, scrHeight, GameActivity.selfreference.isTablet?1:0);

		Log.d("REVO", "Game.Init end");
		initDone = true;
		called_init = true;
		lib_loaded = true;
		
}
	
	/**
	 * Current depth; starting at -1 lets the root print unindented, as each call raises it on
	 * entry and lowers it on exit.
	 */
	static int spc_count = -1;
	
	// Prints the file tree below the given file, indented by depth
	static void Process(File aFile) {
		spc_count++;
		String spcs = "";
		for (int i = 0; i < spc_count; i++)
			spcs += " ";
		if (aFile.isFile()) {
			System.out.println(spcs + "[FILE] " + aFile.getName());
		} else if (aFile.isDirectory()) {
			System.out.println(spcs + "[DIR] " + aFile.getName());
			File[] listOfFiles = aFile.listFiles();
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++) {
					Process(listOfFiles[i]);
				}
			} else {
				System.out.println(spcs + " [ACCESS DENIED]");
			}
		}
		spc_count--;
	}
	
	public static void logHeap() {
	    // Byte counts divided by 1048576.0 give megabytes with fractions.
	    double allocated = Debug.getNativeHeapAllocatedSize()/1048576.0;
	    double available = Debug.getNativeHeapSize()/1048576.0;
	    double free = Debug.getNativeHeapFreeSize()/1048576.0;
	    DecimalFormat df = new DecimalFormat();
	    df.setMaximumFractionDigits(2);
	    df.setMinimumFractionDigits(2);
	    
		Log.d("MEMORY", "debug. =================================");
		Log.d("MEMORY", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		// These divide as long, so they show whole MB only, e.g. "63.00".
		Log.d("MEMORY", "debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory()/1048576) + "MB of " + df.format(Runtime.getRuntime().maxMemory()/1048576) + "MB (" + df.format(Runtime.getRuntime().freeMemory()/1048576) + "MB free)");
	}

	/**
	 * Does init on the first frame instead of updating; the billing and quit checks below run on
	 * every frame, the init frame included.
	 */
	public void onDrawFrame(GL10 gl) {
		if (initDone) {		
			// Rotation methods run only when the game's answer changes from the cached one.
			if(allowChangeOrientation != Game.AllowChangeOrientation()){
				allowChangeOrientation = Game.AllowChangeOrientation();
				if(allowChangeOrientation)
					GameActivity.selfreference.enableScreenRotation();
				else
					GameActivity.selfreference.disableScreenRotation();
			}
			// Devices are rescanned each frame; one counts as a gamepad if its sources contain all
			// bits of SOURCE_GAMEPAD or of SOURCE_JOYSTICK, unless its name is one of the two
			// excluded.
			int inputDevicesCount = InputDevice.getDeviceIds().length;
			boolean availableGamepad = false;
			for (int i = 0; i < inputDevicesCount; i++) {
				InputDevice device = InputDevice.getDevice(InputDevice.getDeviceIds()[i]);
				if(device!=null){
					if( ((device.getSources() & InputDevice.SOURCE_GAMEPAD)==InputDevice.SOURCE_GAMEPAD || (device.getSources() & InputDevice.SOURCE_JOYSTICK)==InputDevice.SOURCE_JOYSTICK)&& 
						!device.getName().equalsIgnoreCase("simple_remote_appkey") && 
						!device.getName().equalsIgnoreCase("apq8064-tabla-snd-card Button Jack")){
						Log.d("SGAS", "Gamepad : "+device.getName());
						availableGamepad = true;
					}
				}
			}
			// 1 when a gamepad was found, -1 otherwise.
			InputMgr.SetJoystickState(availableGamepad?1:-1);
			
			// Each queue is drained before Game.Update, oldest event first.
			while (true) {
				MyTouchEvent e = getTouchEvent();
				if (e == null)
					break;
				InputMgr.AddTouchEvent(e.x, e.y, e.type, e.id);
			}
            while (true) {
                MyKeyEvent eKey = getKeyEvent();
                if (eKey == null)
                    break;
                InputMgr.AddKeyEvent(eKey.keyCode, eKey.type);
            }
			// Post-decrement: with 1 the test sees 1, reloads and leaves 0; the next frame sees 0
			// and updates, and the decrement left -1, so it is reset to 0.
			if(callReloading-->0){
				Game.ReloadTextures();
			}
			else{
				callReloading = 0;	
				Game.Update();
				// Errors are read after Update and after Render separately, so the log names the
				// step.
				int error = GLES20.glGetError();
				if (error != GLES20.GL_NO_ERROR) {
					Log.e("REVOGLERR", " Update : glError "+error);
				}
                Game.Render();
                error = GLES20.glGetError();
                if (error != GLES20.GL_NO_ERROR) {
                    Log.e("REVOGLERR", " Render : glError "+error);
                }
			}
		} else {
			init(assetManager);
		}
		// Purchase calls are made here on the render thread; clearing the fields sends each
		// request once.
		if(billingProductId!=null){
			
			GameActivity.selfreference.billingAction.MakeRequestPurchase(billingProductId, billingDevPayload, cbMarketPtr);
			billingProductId = null;
			billingDevPayload = null;
		}else if(restoreAllPurchases){
			GameActivity.selfreference.billingAction.restorePurchases();
			restoreAllPurchases = false;
		}
		if (Game.ForceQuit()) {
			GameActivity.selfreference.quitApp();
		}

	}

    private int scrWidth;
    private int scrHeight;

	/**
	 * Swapped so width is the longer side, e.g. 720x1280 becomes 1280x720.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (width < height) {
			int tmp = width;
			width = height;
			height = tmp;
		}
				
		scrWidth = width;
		scrHeight = height;
		// Some heights map to larger values, e.g. 562 to 600 and 986 to 1024; width maps only for
		// 562 and 762.
		if (scrHeight == 562)
			scrHeight = 600;
		else if (scrHeight == 762)
			scrHeight = 800;
		else if (scrHeight == 986)
			scrHeight = 1024;
		else if (scrHeight == 580)
			scrHeight = 600;
		if (scrWidth == 562)
			scrWidth = 600;
		else if (scrWidth == 762)
			scrWidth = 800;
		Log.d("GL", "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
		Log.d("GL", "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
		Log.d("GL", "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
		Log.i("GL", "GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
		

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("OpenGL Context: On surface created called!");
		
		// A context created after loading means textures must be reloaded on the next frame.
		if (lib_loaded) {
			callReloading = 1;
		}
	}

	public boolean mustSwap() {
		return true;
	}

	public void queueTouchEvent(MyTouchEvent e) {
		synchronized (this) {
			myTouchEventQueue.add(e);
		}
	}
	public void queueKeyEvent(MyKeyEvent e) {
        synchronized (this) {
            myKeyEventQueue.add(e);
        }
    }

	/**
	 * Returns null when empty, which ends the drain loop in onDrawFrame.
	 */
	public MyTouchEvent getTouchEvent() {
		synchronized (this) {
			MyTouchEvent e = null;
			if (myTouchEventQueue.size() > 0) {
				e = myTouchEventQueue.remove(0);
			}
			return e;
		}
	}
    public MyKeyEvent getKeyEvent() {
        synchronized (this) {
            MyKeyEvent e = null;
            if (myKeyEventQueue.size() > 0) {
                e = myKeyEventQueue.remove(0);
            }
            return e;
        }
    }
	
	/**
	 * Only records the request for onDrawFrame; a second call before the next frame replaces the
	 * first.
	 */
	public void MakePurchase(String sku, String developerPayload, int marketPtr){
		System.out.println("[BILLING] >>>>> GameActivity::MakePurchase() : sku = "+sku+", developerPayload = "+developerPayload+", marketPtr = "+marketPtr);
		cbMarketPtr = marketPtr;
		billingProductId = sku;
		billingDevPayload = developerPayload;
	}
	public void RestoreAllPurchases(){
		System.out.println("[BILLING] >>>>> GameActivity::RestoreAllPurchases()");
		restoreAllPurchases = true;
	}
	
	public static void appDestroy(){
		System.out.println("GameRenderer: appDestroy()");
	    	GameActivity.selfreference.quitApp();
	}

}
