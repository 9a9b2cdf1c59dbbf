/*
 * Builds the guaranteed keep-alive message, named "!", version 1, whose body is just the player
 * id.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

public enum KeepAliveMessageCreator {
    ;

    public static GuaranteedMessage create(String playerId)
    {
        GuaranteedMessage result = new GuaranteedMessage("!", 1, true);
        result.writeString(playerId);
        return result;
    }
}
