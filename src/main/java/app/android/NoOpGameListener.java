/*
 * Implements Analytics with every callback left empty, so the levels, grid changes, words,
 * purchases, scores and achievements passed to it are discarded. Its constructor ignores the
 * launcher argument.
 */
package app.android;

import services.Analytics;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.levels.Level;
import com.brarito.milelia.android.AndroidLauncher;

/**
 * Game listener whose callbacks do nothing.
 */
public class NoOpGameListener implements Analytics {

    public NoOpGameListener(AndroidLauncher launcher) { }

    @Override
    public void onLevelLoaded(String levelCode) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void logEvent(String... events) {
    }

    @Override
    public void onTagsLogged(String... tags) {
    }

    @Override
    public void onErrorReported(String error) {
    }

    @Override
    public void logLevel(Level level, boolean completed) {
    }

    @Override
    public void onGridCleared(LetterGridControl letterGrid, boolean checked) {
    }

    @Override
    public void onGridChanged(LetterGridControl letterGrid) {
    }

    @Override
    public void onWordFound(String foundWord) {

    }

    /**
     * Purchases passed here are not recorded anywhere; developerPayload and receipt are ignored
     * like the rest.
     */
    @Override
    public void trackPurchase(String sku, String orderId, double price, String currency, String developerPayload, String receipt) {
    }

    @Override
    public void onPurchaseRestored(String sku) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onProductRequested(String sku) {
    }

    @Override
    public void onScoreRecorded(String category, String scoreId, String player, int points) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onAchievementUnlocked(String achievementId, String userId, String event, int timesCompleted) {
    }
}
