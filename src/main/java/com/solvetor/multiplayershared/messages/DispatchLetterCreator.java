/*
 * Builds the guaranteed "dispatch-letter" message, version 1. Its body carries player id, game id
 * and the letter, and a reader must take them back in that order.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

/**
 * Send to server when player dispatches a letter
 */
public enum DispatchLetterCreator {
    ;

    public static GuaranteedMessage create(String gameId, String playerId, String letter)
    {
        GuaranteedMessage result = new GuaranteedMessage("dispatch-letter", 1, true);
        result.writeString(playerId);
        result.writeString(gameId);
        result.writeString(letter);
        return result;
    }
}
