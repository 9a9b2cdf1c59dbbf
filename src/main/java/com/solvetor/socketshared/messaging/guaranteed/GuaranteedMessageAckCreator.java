/*
 * Builds the unnumbered "#ack" packet for one message number and returns its bytes ready to send.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import transport.PacketWriter;

/**
 * Creates an ack message
 */
enum GuaranteedMessageAckCreator {
    ;

    public static byte[] create(int number)
    {
        PacketWriter writer = new GuaranteedMessage("#ack", 1, false);
        writer.writeInt(number);
        return writer.toBytes();
    }
}
