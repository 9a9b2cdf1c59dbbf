package com.brarito.iap;

/**
 * Told by the PurchaseProcessor of each purchase it has applied. Listeners implement
 * onItemPurchased or onEvent; the processor calls onPurchase.
 */
public interface PurchaseListener {
	default void onPurchase(String itemId, int quantity) {
		onItemPurchased(itemId, quantity);
	}

	default void onItemPurchased(String itemId, int quantity) {
		onEvent(itemId, quantity);
	}

	default void onEvent(String itemId, int quantity) {
	}
}
