/*
 * Parses a "#no-message" notice as one int; GuaranteedChannel then expects that number plus one.
 */
package com.solvetor.socketshared.messaging.guaranteed;

public class NoMessageNotice {
    public final int lastNumber;

    public NoMessageNotice(IncomingMessage message) {
        this.lastNumber = message.readInt();
    }

    public int getLastNumber()
    {
        return this.lastNumber;
    }
}
