package com.brarito.iap;

/**
 * Told how the coin shop ended: closed, left without a purchase, or coins bought.
 */
public interface PurchaseObserver {
	void onReset();

	void onCancelled();

	void onCoinPurchase();

	default void onClosed() {
		onReset();
	}

	default void onNotPurchased() {
		onCancelled();
	}

	default void onPurchased() {
		onCoinPurchase();
	}
}
