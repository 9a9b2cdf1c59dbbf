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
    public void sendMessage(String json) {
    }

    @Override
    public void setPlayer(ProgressListener listener) {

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
    public void reset() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void sendScore(String key, int score) {
    }

    @Override
    public void requestFriend(String id) {
    }

    @Override
    public void sendGift(String gameId, int giftCode, String gifId) {
    }

    @Override
    public void loadAchievements() {
    }
}
