package com.brarito.milelia.desktop;

import com.badlogic.gdx.utils.Array;

import achievements.ProgressListener;
import app.social.SessionListener;
import app.social.SocialSession;

/**
 * The desktop has no game services: a plain stand-in that counts as signed in, so the game's
 * signed-in paths run; leaderboards and achievements are not shown.
 */
public class DesktopSocialSession implements SocialSession {
    private final Array<SessionListener> listeners = new Array<SessionListener>();

    @Override
    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SessionListener listener) {
        listeners.removeValue(listener, true);
    }

    /** Connecting is not possible: isPlayServicesMissing is true. */
    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void showLeaderboard(String leaderboardId) {
    }

    @Override
    public void setProgressListener(ProgressListener listener) {

    }

    @Override
    public boolean isPlayServicesMissing() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public void showAchievements() {
    }

    @Override
    public boolean isNetworkAvailable() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void incrementAchievement(String achievementId, int steps) {
    }

    @Override
    public void unlockAchievement(String achievementId) {
    }

    @Override
    public void submitScore(String leaderboardId, int score, String scoreTag) {
    }

    @Override
    public void loadAchievements() {
    }
}
