package app.social;

import achievements.ProgressListener;

public interface SocialSession {

    void addListener(SessionListener listener);

    void removeListener(SessionListener listener);

    void connect();

    void disconnect();

    void sendMessage(String json);

    void setPlayer(ProgressListener listener);

    boolean isBusy();

    String getDisplayName();

    void reset();

    boolean isAvailable();

    boolean isConnected();

    void sendScore(String key, int score);

    void requestFriend(String id);

    void sendGift(final String gameId, final int giftCode, final String gifId);

    /** Loads the achievements' progress into the listener given to setPlayer. */
    void loadAchievements();

}
