/*
 * Reads a received packet, taking the message number as the first int read after the PacketReader
 * constructor.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import app.packet.PacketReader;

public class IncomingMessage extends PacketReader {
    public final int messageNumber;

    public final int bodyOffset;

    public IncomingMessage(byte[] data) {
        super(data);

        this.messageNumber = this.readInt();
        // Position right after the number, where the body fields read by the message-specific
        // parsers begin.
        this.bodyOffset = this.position;
    }

    public int getMessageNumber()
    {
        return this.messageNumber;
    }

    @Override
    public String toString()
    {
        return getMessageId() + ": " + getMessageNumber();
    }
}
