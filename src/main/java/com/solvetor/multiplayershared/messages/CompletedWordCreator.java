/*
 * Builds the guaranteed "word" message, version 1, reporting a completed word; the body holds
 * player id, game id and word in that order.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum CompletedWordCreator {
    ;
    public static GuaranteedMessage create(String gameId, String playerId, String word)
    {
        GuaranteedMessage result = new GuaranteedMessage("word", 1, true);
        result.writeString(playerId);
        result.writeString(gameId);
        result.writeString(word);
        return result;
    }
}
