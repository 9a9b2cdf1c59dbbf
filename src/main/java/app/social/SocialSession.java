/*
 * Contract for a game-services session covering listeners, connection, leaderboards, achievements
 * and scores. Default methods map alternate names onto these.
 */
package app.social;

import achievements.ProgressListener;

import com.brarito.milelia.MileLiaGame;

public interface SocialSession {

    void addListener(SessionListener listener);

    void removeListener(SessionListener listener);

    void connect();

    void disconnect();

    void showLeaderboard(String leaderboardId);

    void setProgressListener(ProgressListener listener);

    boolean isPlayServicesMissing();

    String getDisplayName();

    void showAchievements();

    boolean isNetworkAvailable();

    boolean isConnected();

    void incrementAchievement(String achievementId, int steps);

    void unlockAchievement(String achievementId);

    void submitScore(final String leaderboardId, final int score, final String scoreTag);

    /** Loads the achievements' progress into the listener given to setProgressListener. */
    void loadAchievements();

    // The names the game calls. Each delegates to the declared method that does that job.

    default void addSessionListener(SessionListener listener) {
        addListener(listener);
    }

    /**
     * Like canRequestReview, this reports only whether a network is available, not the connection
     * state.
     */
    default boolean canConnect() {
        return isNetworkAvailable();
    }

    default boolean canRequestReview() {
        return isNetworkAvailable();
    }

    default boolean hasGameServices() {
        // True unless the platform reports Play Services missing.
        return !isPlayServicesMissing();
    }


    default boolean isLeaderboardHidden() {
        // Always false unless an implementation overrides it.
        return false;
    }

    default boolean isDesktop() {
        // Forwards to the game's static desktop check, not to the session.
        return MileLiaGame.isDesktop();
    }

    default void shutdown() {
        disconnect();
    }
}
