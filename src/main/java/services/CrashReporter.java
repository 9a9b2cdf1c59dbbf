package services;

/**
 * Reports screens, timings, events, purchases and exceptions to the platform's tracker. The
 * declared methods are what a tracker implements; the defaults are the names the game calls.
 */
public interface CrashReporter {

    void trackScreen(String screenName);

    void logTiming(String category, String name, String label, long duration);

    void logEvent(String category, String action, String label, long value);

    void initTracker();

    void setUserId(String userId);

    void logPurchase(String sku, String orderId, double price, String currency);

    void logException(Throwable ex);

    default void flush() {
        initTracker();
    }

    default void log(String category, String action, String label, long value) {
        logEvent(category, action, label, value);
    }

    default void report(String category, String action, String label, long value) {
        logEvent(category, action, label, value);
    }

    /** A screen or dialog title that the player saw. */
    default void log(String title) {
        trackScreen(title);
    }

    default void report(Throwable ex) {
        logException(ex);
    }
}
