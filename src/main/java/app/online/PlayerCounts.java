/*
 * Keeps the latest online, waiting and playing counts from a server status message in a shared
 * instance, and returns them both as ints and as decimal text.
 */
package app.online;

import multiplayermessages.ServerStatusMessage;

/**
 * The latest player counts the multiplayer server reported.
 */
public class PlayerCounts {

    public static final PlayerCounts instance = new PlayerCounts();

    public volatile int onlineCount;
    public volatile int waitingCount;
    public volatile int playingCount;

    public static PlayerCounts getInstance() {
        return instance;
    }

    /**
     * Each field is volatile on its own, so a reader between these writes can see a new online
     * count next to an old waiting count.
     */
    public void update(ServerStatusMessage message) {
        onlineCount = message.getOnlineCount();
        waitingCount = message.getWaitingCount();
        playingCount = message.getPlayingCount();
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public int getPlayingCount() {
        return playingCount;
    }

    public String getOnlineCountText() {
        return Integer.toString(onlineCount);
    }

    public String getWaitingCountText() {
        return Integer.toString(waitingCount);
    }

    public String getPlayingCountText() {
        return Integer.toString(playingCount);
    }
}
