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
}
