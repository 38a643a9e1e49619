package com.briverio.game;

import com.briverio.game.natives.Utils;

/**
 * Stand-in for Google Play billing, which is not rebuilt here: no purchase is ever paid and no
 * purchase is ever restored.
 */
public class BillingAction {

	public void MakeRequestPurchase(String sku, String devPayload, int marketPtr) {
		Utils.PurchaseResponse(marketPtr, sku, NDKJavaLink.CBPURCHASE_FAILED, 1);
	}

	public void restorePurchases() {
		Utils.PurchasesRestored(0);
	}
}
