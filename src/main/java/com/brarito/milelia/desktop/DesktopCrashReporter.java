/*
 * Turns each tracking call into one debug log line under the "Tracker" tag, led by a word naming
 * its kind and followed by the arguments separated by spaces. Exceptions go to the error level
 * with their stack trace. initTracker does nothing, so the other calls need no setup first.
 */
package com.brarito.milelia.desktop;

import com.badlogic.gdx.Gdx;

import services.CrashReporter;

/**
 * The desktop's tracker writes what it is told to the application log.
 */
public class DesktopCrashReporter implements CrashReporter {
    private static final String TAG = "Tracker";

    @Override
    public void trackScreen(String screenName) {
        Gdx.app.debug(TAG, "Screen " + screenName);
    }

    @Override
    public void logTiming(String category, String name, String label, long duration) {
        // Concatenation writes a null argument as "null", e.g. "Timing ui load null 120".
        Gdx.app.debug(TAG, "Timing " + category + " " + name + " " + label + " " + duration);
    }

    @Override
    public void logEvent(String category, String action, String label, long value) {
        Gdx.app.debug(TAG, "Event " + category + " " + action + " " + label + " " + value);
    }

    @Override
    public void initTracker() {
    }

    @Override
    public void setUserId(String userId) {
        Gdx.app.debug(TAG, "User " + userId);
    }

    @Override
    public void logPurchase(String sku, String orderId, double price, String currency) {
        Gdx.app.debug(TAG, "Purchase " + sku + " " + orderId + " " + price + " " + currency);
    }

    @Override
    public void logException(Throwable ex) {
        // The three-argument error call prints the throwable's stack trace after the message.
        Gdx.app.error(TAG, "Exception", ex);
    }
}
