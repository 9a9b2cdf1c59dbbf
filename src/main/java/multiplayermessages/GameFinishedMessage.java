package multiplayermessages;

import java.util.HashMap;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "game-finished": string gameId, count n, then n times: string playerId and the player's final
 * {@link PlayerUpdateMessage.PlayerStatusUpdate} (with the place in rank).
 */
public class GameFinishedMessage {

    public final String gameId;
    public final HashMap<String, PlayerUpdateMessage.PlayerStatusUpdate> statuses = new HashMap<>();

    public GameFinishedMessage(IncomingMessage message) {
        this.gameId = message.readString();
        int count = message.readCount();
        for (int i = 0; i < count; i++) {
            String playerId = message.readString();
            statuses.put(playerId, PlayerUpdateMessage.PlayerStatusUpdate.read(message));
        }
    }

    public String getGameId() {
        return gameId;
    }

    public PlayerUpdateMessage.PlayerStatusUpdate getPlayerStatus(String playerId) {
        return statuses.get(playerId);
    }
}
