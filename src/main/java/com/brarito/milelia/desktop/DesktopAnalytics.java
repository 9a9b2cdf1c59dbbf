/*
 * Sends only two of the game's analytics calls to the libGDX application log under one tag:
 * logEvent at debug level and onErrorReported at error level. Every other callback has an empty
 * body, so level, grid, word, purchase, score and achievement reports are discarded. No state is
 * kept and no call order matters.
 */
package com.brarito.milelia.desktop;

import com.badlogic.gdx.Gdx;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.levels.Level;

import services.Analytics;

/**
 * The desktop's analytics write events and errors to the application log and drop the rest.
 */
public class DesktopAnalytics implements Analytics {
    /**
     * The tag shared by both log calls, so analytics lines can be filtered from other output.
     */
    private static final String TAG = "Analytics";

    @Override
    public void onLevelLoaded(String levelCode) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void logEvent(String... events) {
        // With no arguments String.join gives an empty string, so a blank line is still logged;
        // the line appears only when the log level admits debug output.
        Gdx.app.debug(TAG, String.join(" ", events));
    }

    @Override
    public void onTagsLogged(String... tags) {
    }

    @Override
    public void onErrorReported(String error) {
        // Error level is printed even when the log level hides debug output.
        Gdx.app.error(TAG, error);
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

    @Override
    public void trackPurchase(String sku, String orderId, double price, String currency, String developerPayload, String receipt) {
    }

    @Override
    public void onPurchaseRestored(String sku) {
    }

    @Override
    public void onProductRequested(String sku) {
    }

    @Override
    public void onScoreRecorded(String category, String scoreId, String player, int points) {
    }

    @Override
    public void onAchievementUnlocked(String achievementId, String userId, String event, int timesCompleted) {
    }
}
