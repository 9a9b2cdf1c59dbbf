/*
 * Builds the unnumbered "#resend" request bytes for an inclusive range of message numbers.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import transport.PacketWriter;

enum GuaranteedMessageRequestCreator {
    ;

    public static byte [] create(int start, int end)
    {
        PacketWriter writer = new GuaranteedMessage("#resend", 1, false);
        // The start is raised to at most 50 below the end, so start 10 and end 100 request 50 to
        // 100.
        writer.writeInt(Math.max(start, end - 50));
        writer.writeInt(end);
        return writer.toBytes();
    }
}
