package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "re-enter-queue": string gameId of the game that will not start or has lost a player.
 */
public class PlayerDisconnectMessage {

    public final String gameId;

    public PlayerDisconnectMessage(IncomingMessage message) {
        this.gameId = message.readString();
    }

    public String getGameId() {
        return gameId;
    }
}
