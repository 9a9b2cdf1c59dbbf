/*
 * Decodes a server status message into three player counts, read as ints in a fixed order and
 * exposed through getters.
 */
package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "server-status-update": int players online, int waiting, int playing.
 */
public class ServerStatusMessage {

    public final int onlineCount;
    public final int waitingCount;
    public final int playingCount;

    /**
     * The read order is online, waiting, playing; swapping reads would mislabel the counts.
     */
    public ServerStatusMessage(IncomingMessage message) {
        this.onlineCount = message.readInt();
        this.waitingCount = message.readInt();
        this.playingCount = message.readInt();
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
}
