/*
 * Reads an acknowledgement as one int, which GuaranteedChannel.handleAck treats as covering every
 * message number up to it.
 */
package com.solvetor.socketshared.messaging.guaranteed;

public class AckMessage {

    public final int ackNumber;

    public AckMessage(IncomingMessage message)
    {
        this.ackNumber = message.readInt();
    }

    public int getAckNumber()
    {
        return this.ackNumber;
    }
}
