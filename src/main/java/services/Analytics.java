package services;

import com.brarito.letterGrid.LetterGridControl;
import com.brarito.levels.Level;

/**
 * Receives the game's analytics: levels, grids, words, events and purchases. The declared
 * methods are what a listener implements; the defaults are the names the game calls.
 */
public interface Analytics {

    void onLevelLoaded(String levelCode);

    void onReset();

    void onEventsLogged(String... events);

    void onTagsLogged(String... tags);

    void onErrorReported(String error);

    void onLevelChanged(Level level, boolean checked);

    void onGridCleared(LetterGridControl letterGrid, boolean checked);

    void onGridChanged(LetterGridControl letterGrid);

    void onWordFound(String foundWord);

    void onPurchaseCompleted(String sku, String orderId, double price, String currency, String developerPayload, String receipt);

    void onPurchaseRestored(String sku);

    void onProductRequested(String sku);

    void onScoreRecorded(String category, String scoreId, String player, int points);

    void onAchievementUnlocked(String achievementId, String userId, String event, int timesCompleted);

    default void logEvent(String... events) {
        onEventsLogged(events);
    }

    default void logEvent(String category, String action, String label, long value) {
        onEventsLogged(category, action, label, Long.toString(value));
    }

    default void logLevel(Level level, boolean completed) {
        onLevelChanged(level, completed);
    }

    default void logLevelStart(Level level, boolean completed) {
        onLevelChanged(level, completed);
    }

    default void publishAchievement(String title) {
        onAchievementUnlocked(title, null, "unlocked", 1);
    }

    default void trackPurchase(String sku, String orderId, double price, String currency, String developerPayload, String receipt) {
        onPurchaseCompleted(sku, orderId, price, currency, developerPayload, receipt);
    }
}
