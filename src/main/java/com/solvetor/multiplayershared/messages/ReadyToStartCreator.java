package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

/**
 * Sent to server when player is ready to start
 */
public enum ReadyToStartCreator {
    ;

    /**
     * Creates a ready to start message
     */
    public static GuaranteedMessage create(String gameId, String playerId, String token)
    {
        GuaranteedMessage result = new GuaranteedMessage("ready-to-start", 1, true);
        result.writeString(gameId);
        result.writeString(playerId);
        result.writeString(token);
        return result;
    }
}
