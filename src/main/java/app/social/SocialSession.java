package app.social;

import achievements.ProgressListener;

import com.brarito.milelia.MileLiaGame;

public interface SocialSession {

    void addListener(SessionListener listener);

    void removeListener(SessionListener listener);

    void connect();

    void disconnect();

    void sendMessage(String json);

    void setPlayer(ProgressListener listener);

    boolean isPlayServicesMissing();

    String getDisplayName();

    void reset();

    boolean isAvailable();

    boolean isConnected();

    void sendScore(String key, int score);

    void requestFriend(String id);

    void sendGift(final String gameId, final int giftCode, final String gifId);

    /** Loads the achievements' progress into the listener given to setPlayer. */
    void loadAchievements();

    // The names the game calls. Each delegates to the declared method that does that job.

    default void addSessionListener(SessionListener listener) {
        addListener(listener);
    }

    default void setProgressListener(ProgressListener listener) {
        setPlayer(listener);
    }

    default void showAchievements() {
        reset();
    }

    default void showLeaderboard(String leaderboardId) {
        sendMessage(leaderboardId);
    }

    default void incrementAchievement(String key, int amount) {
        sendScore(key, amount);
    }

    default void unlockAchievement(String id) {
        requestFriend(id);
    }

    default boolean isNetworkAvailable() {
        return isAvailable();
    }

    default boolean canConnect() {
        return isAvailable();
    }

    default boolean canRequestReview() {
        return isAvailable();
    }

    default boolean hasGameServices() {
        return !isPlayServicesMissing();
    }


    default boolean isLeaderboardHidden() {
        return false;
    }

    default boolean isDesktop() {
        return MileLiaGame.isDesktop();
    }

    default void shutdown() {
        disconnect();
    }
}
