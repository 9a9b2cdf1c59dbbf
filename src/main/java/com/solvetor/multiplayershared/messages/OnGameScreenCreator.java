/*
 * Builds the guaranteed "on-game-screen" message, version 1, carrying the player id followed by
 * the game id.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum OnGameScreenCreator {
    ;

    public static GuaranteedMessage create(String gameId, String playerId)
    {
        GuaranteedMessage result = new GuaranteedMessage("on-game-screen", 1, true);
        result.writeString(playerId);
        result.writeString(gameId);
        return result;
    }
}
