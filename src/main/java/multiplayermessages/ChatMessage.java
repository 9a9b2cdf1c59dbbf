/*
 * Decodes a chat-message in its constructor into final fields, reading the player id, game id and
 * phrase index in that order.
 */
package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "chat-message": string playerId, string gameId, int phrase index (MultiplayerChatMessage).
 */
public class ChatMessage {

    public final String playerId;
    public final String gameId;
    public final int text;

    public ChatMessage(IncomingMessage message) {
        this.playerId = message.readString();
        this.gameId = message.readString();
        // The field named text holds the int phrase index, not the phrase; ChatMessageBuilder
        // writes these same three values in the same order.
        this.text = message.readInt();
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getGameId() {
        return gameId;
    }

    /** The phrase index. */
    public int getText() {
        return text;
    }
}
