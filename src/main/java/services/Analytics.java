/*
 * Declares the analytics calls a listener implements; each default method passes its call on to a
 * declared one, so an implementation needs to write only the abstract methods.
 */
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

    void logEvent(String... events);

    void onTagsLogged(String... tags);

    void onErrorReported(String error);

    void logLevel(Level level, boolean completed);

    void onGridCleared(LetterGridControl letterGrid, boolean checked);

    void onGridChanged(LetterGridControl letterGrid);

    void onWordFound(String foundWord);

    void trackPurchase(String sku, String orderId, double price, String currency, String developerPayload, String receipt);

    void onPurchaseRestored(String sku);

    void onProductRequested(String sku);

    void onScoreRecorded(String category, String scoreId, String player, int points);

    void onAchievementUnlocked(String achievementId, String userId, String event, int timesCompleted);

    /**
     * The value becomes a fourth string for the varargs logEvent: with value 5 the events are
     * category, action, label, "5".
     */
    default void logEvent(String category, String action, String label, long value) {
        logEvent(category, action, label, Long.toString(value));
    }

    /**
     * Passes straight to logLevel, so nothing separates a started level from a finished one.
     */
    default void logLevelStart(Level level, boolean completed) {
        logLevel(level, completed);
    }

    /**
     * Reports the title as the achievement id, with a null user id, the event "unlocked" and one
     * completion.
     */
    default void publishAchievement(String title) {
        onAchievementUnlocked(title, null, "unlocked", 1);
    }
}
