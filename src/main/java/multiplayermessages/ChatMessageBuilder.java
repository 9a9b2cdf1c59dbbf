package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

/**
 * Sent to the server with a chat phrase for the other players; only its index goes over.
 */
public enum ChatMessageBuilder {
    ;

    public static GuaranteedMessage create(String playerId, String gameId, int index) {
        GuaranteedMessage result = new GuaranteedMessage("chat-message", 1, true);
        result.writeString(playerId);
        result.writeString(gameId);
        result.writeInt(index);
        return result;
    }
}
