/*
 * Builds the "status-update" message with player id, game id, score, populated blocks and the
 * game-over flag. It is created as not guaranteed, so a GuaranteedChannel sends it with number 0
 * and keeps no copy for resending.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum StatusUpdateCreator {
    ;
    public static GuaranteedMessage create(String gameId, String playerId, int score, int populatedBlocks, boolean gameOver)
    {
        GuaranteedMessage result = new GuaranteedMessage("status-update", 1, false);
        result.writeString(playerId);
        result.writeString(gameId);
        result.writeInt(score);
        result.writeInt(populatedBlocks);
        result.writeBoolean(gameOver);
        return result;
    }
}
