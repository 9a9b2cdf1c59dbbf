/*
 * Parses a "#resend" request as two ints, start then end; handleResendRequest treats the range as
 * inclusive after capping end at the highest number sent.
 */
package com.solvetor.socketshared.messaging.guaranteed;

public class ResendRequest {

    public final int start;
    public final int end;

    public ResendRequest(IncomingMessage message)
    {
        this.start = message.readInt();
        this.end = message.readInt();
    }

    public int getStart()
    {
        return this.start;
    }

    public int getEnd()
    {
        return this.end;
    }
}
