// Stand-in for Google Play Billing's BillingResult.
package com.android.billingclient.api;

/**
 * Unlike Play Billing's class, this holds only the response code, with no debug message.
 */
public final class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return responseCode;
    }
}
