/*
 * Builds the guaranteed "register-for-game" message, version 1. Its body is player id, token, the
 * game type's numeric value, the rating as a double and the player count written with writeCount.
 * createMinimal delegates to create with type NONE, a rating of 0 and a player count of 0.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum RegisterForGameCreator {
    ;

    public static GuaranteedMessage create(String playerId, String token, MultiplayerGameType gameType, double rating, int playerCount)
    {
        GuaranteedMessage result = new GuaranteedMessage("register-for-game", 1, true);
        result.writeString(playerId);
        result.writeString(token);
        // gameType must not be null, since getValue is called on it; NONE writes 0 and
        // QUICK_RAINING writes 10.
        result.writeInt(gameType.getValue());
        result.writeDouble(rating);
        result.writeCount(playerCount);
        return result;
    }

    public static GuaranteedMessage createMinimal(String token)
    {
        return create(token, null, MultiplayerGameType.NONE, 0, 0);
    }

}
