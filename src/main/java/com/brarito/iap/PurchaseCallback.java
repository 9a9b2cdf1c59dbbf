/*
 * Receives each stage of a CoinPurchaseHandler purchase.
 */
package com.brarito.iap;

public interface PurchaseCallback {
	void onInitialised();
	void onReset();
	void onNeedCoins();
	void onPurchaseAdded(StoreList.StoreItem item);
	void onPurchaseAborted(StoreList.StoreItem item);
}
