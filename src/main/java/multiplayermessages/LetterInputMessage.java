/*
 * Decodes an incoming message into a game id and a letter, reading both as strings in that order.
 */
package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "letter": string gameId, string letter (one the opponent dispatched).
 */
public class LetterInputMessage {

    public final String gameId;
    public final String letter;

    /**
     * The reads follow the wire order: game id first, then letter.
     */
    public LetterInputMessage(IncomingMessage message) {
        this.gameId = message.readString();
        this.letter = message.readString();
    }

    public String getGameId() {
        return gameId;
    }

    public String getLetter() {
        return letter;
    }
}
