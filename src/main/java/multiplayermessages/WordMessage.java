/*
 * Decodes an incoming word message into a game id, a player id and a word, each read as a string.
 */
package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "word": string gameId, string playerId, string word.
 */
public class WordMessage {

    public final String gameId;
    public final String playerId;
    public final String word;

    /**
     * The three reads must match the sender's order; a swap would silently mix up the ids and the
     * word.
     */
    public WordMessage(IncomingMessage message) {
        this.gameId = message.readString();
        this.playerId = message.readString();
        this.word = message.readString();
    }

    public String getGameId() {
        return gameId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getWord() {
        return word;
    }
}
