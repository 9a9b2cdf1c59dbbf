/*
 * Parses an error reply, reading the body in a fixed order: an int error code, mapped to a
 * MessageError.ErrorType, then the game id. The raw message is kept for further reads.
 */
package com.solvetor.multiplayershared.messages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

public class ErrorReply {
    public IncomingMessage message;

    public ErrorReply(IncomingMessage message)
    {
        this.message = message;
        // fromCode gives null for a code with no matching constant, so errorType can be null.
        this.errorType = MessageError.ErrorType.fromCode(message.readInt());
        this.gameId = message.readString();
    }

    /** The game the error is about (null when none). */
    public final String gameId;

    public String getGameId()
    {
        return this.gameId;
    }

    public final MessageError.ErrorType errorType;

    public MessageError.ErrorType getErrorType()
    {
        return this.errorType;
    }

    public IncomingMessage getMessage()
    {
        return this.message;
    }

}
