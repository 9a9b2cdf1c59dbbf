package multiplayermessages;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

import players.OpponentPlayer;
import players.Player;

/**
 * "attempt-to-start": string gameId, string language, int game type, int player count, count n,
 * then n times: string id, string facebookId, string name, string language, double rating. The
 * list holds every player of the game, the receiver included.
 */
public class AttemptToStartMessage {

    public final String gameId;
    public final String language;
    public final MultiplayerGameType gameType;
    public final int playerCount;
    public final Array<Player> players = new Array<>();

    public AttemptToStartMessage(IncomingMessage message) {
        this.gameId = message.readString();
        this.language = message.readString();
        this.gameType = MultiplayerGameType.fromValue(message.readInt());
        this.playerCount = message.readInt();
        int count = message.readCount();
        for (int i = 0; i < count; i++) {
            OpponentPlayer player = new OpponentPlayer(message.readString(), message.readString(), message.readString(), message.readString(), 0);
            player.setRating(message.readDouble());
            players.add(player);
        }
    }

    public String getGameId() {
        return gameId;
    }

    public String getLanguage() {
        return language;
    }

    public MultiplayerGameType getGameType() {
        return gameType;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public Array<Player> getPlayers() {
        return players;
    }
}
