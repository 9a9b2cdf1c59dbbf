package multiplayermessages;

import java.util.HashMap;

import com.solvetor.multiplayershared.players.PlayerState;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "player-update": string gameId, count n, then n times: string playerId and a
 * {@link PlayerStatusUpdate}.
 */
public class PlayerUpdateMessage {

    public final String gameId;
    public final HashMap<String, PlayerStatusUpdate> updates = new HashMap<>();

    public PlayerUpdateMessage(IncomingMessage message) {
        this.gameId = message.readString();
        int count = message.readCount();
        for (int i = 0; i < count; i++) {
            String playerId = message.readString();
            updates.put(playerId, PlayerStatusUpdate.read(message));
        }
    }

    public String getGameId() {
        return gameId;
    }

    /** Null when the message has no entry for the player. */
    public PlayerStatusUpdate getStatusUpdate(String playerId) {
        return updates.get(playerId);
    }

    /**
     * One player's status: boolean ready, int letterCount, int score, int state code, int rank
     * (0 while unknown).
     */
    public static class PlayerStatusUpdate {
        public boolean ready;
        public int letterCount;
        public int score;
        public PlayerState state;
        public int rank;

        public PlayerStatusUpdate() {
        }

        public static PlayerStatusUpdate read(IncomingMessage message) {
            PlayerStatusUpdate update = new PlayerStatusUpdate();
            update.ready = message.readBoolean();
            update.letterCount = message.readInt();
            update.score = message.readInt();
            update.state = PlayerState.fromCode(message.readInt());
            update.rank = message.readInt();
            return update;
        }
    }
}
