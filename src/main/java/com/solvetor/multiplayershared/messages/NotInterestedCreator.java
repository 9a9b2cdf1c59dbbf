/*
 * Builds the guaranteed "not-interested" message, version 1; unlike several sibling creators it
 * writes the game id before the player id.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum NotInterestedCreator {
    ;

    public static GuaranteedMessage create(String gameId, String playerId)
    {
        GuaranteedMessage result = new GuaranteedMessage("not-interested", 1, true);
        result.writeString(gameId);
        result.writeString(playerId);
        return result;
    }
}
