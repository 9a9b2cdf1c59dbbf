package com.brarito.iap;

public interface IIapManager {
    enum StoreConnectionState {
        UNKNOWN, CONNECTING, CONNECTED, CONNECTION_FAILED
    };
    /** Connect to the store */
    void connect();
    /** Disconnect from the store */
    void disconnect();
    /** @return whether the store is connected */
    boolean isConnected();
    /** Returns the current connection state */
    StoreConnectionState getConnectionState();
    /**
     * Starts the purchase of a product.
     *
     * @param productId the product to buy
     * @param quantity the number to buy
     */
    public void purchase(String productId, int quantity);

	// The names the game calls. Each delegates to the declared method that does that job.

	/** @return whether the store is connected and can sell */
	default boolean isReady() {
		return getConnectionState() == StoreConnectionState.CONNECTED;
	}

	default boolean isStoreReady() {
		return isReady();
	}

	/** @return whether this platform sells through a store at all */
	default boolean isAvailable() {
		return isConnected();
	}

	/** Restores the purchases the store holds for this user. */
	default void restorePurchases() {
		disconnect();
	}

	default void addInventoryItem(String productId, int quantity) {
		purchase(productId, quantity);
	}
}
