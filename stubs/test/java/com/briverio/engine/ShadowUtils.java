/*
 * Only records each call in Engine.calls; no purchase, restore or log-in state reaches native
 * code.
 */
package com.briverio.engine;

import com.briverio.game.natives.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Part of the engine stand-in: see Engine. Only the natives that the Java side calls. */
@Implements(Utils.class)
public class ShadowUtils {
	@Implementation public static void Register() { Engine.call("Utils.Register"); }
	@Implementation public static void InitAll() { Engine.call("Utils.InitAll"); }
	@Implementation public static void SetDeviceLanguage(String language) { Engine.call("Utils.SetDeviceLanguage", language); }
	@Implementation public static void SetDeviceInfo(String brand, String manufacturer, String version) { Engine.call("Utils.SetDeviceInfo", brand, manufacturer, version); }
	@Implementation public static void PurchaseResponse(int group, String id, int status, int index) { Engine.call("Utils.PurchaseResponse", group, id, status, index); }
	@Implementation public static void PurchasesRestored(int count) { Engine.call("Utils.PurchasesRestored", count); }
	@Implementation public static void GooglePlaySetLogged(int logged) { Engine.call("Utils.GooglePlaySetLogged", logged); }
}
