/*
 * A writable packet carrying a message number ahead of its body fields. The constructor writes the
 * number 0 and remembers its offset. setMessageNumber overwrites that int in place once
 * GuaranteedChannel assigns a number, and the guaranteed flag tells the channel whether to number
 * and store the message.
 */
package com.solvetor.socketshared.messaging.guaranteed;

import app.packet.SecurePacket;
import transport.PacketWriter;

public class GuaranteedMessage extends SecurePacket implements Cloneable
{
    public int messageNumber;
    public boolean guaranteed;

    /**
     * Position of the message-number int in the buffer, used by setMessageNumber.
     */
    public int offset;

    public GuaranteedMessage(String messageId, int version, boolean guaranteed) {
        super(messageId, version);
        this.messageNumber = 0;

        this.guaranteed = guaranteed;

        // Written before any body fields, matching IncomingMessage, which reads the number as the
        // first int after its superclass constructor.
        this.offset = reserveIntSlot();
        writeInt(this.messageNumber);
    }

    public static void copyInto(GuaranteedMessage source, GuaranteedMessage target) {

        PacketWriter.copyWriterFields(source, target);
        SecurePacket.copyName(source, target);
        target.offset = source.offset;
        target.guaranteed = source.guaranteed;
        target.messageNumber = source.messageNumber;
    }

    @Override
    public GuaranteedMessage clone()
    {
        // Built with no name and version 0; copyInto then overwrites its writer fields, name,
        // offset, flag and number from this message.
        GuaranteedMessage result = new GuaranteedMessage(null, 0,false);
        copyInto(this, result);
        return result;
    }

    public boolean isGuaranteed() {
        return guaranteed;
    }

    public void setMessageNumber(int number) {
        this.messageNumber = number;
        // Updates both the field and the written bytes, so serializing after this call yields the
        // new number.
        setIntAt(this.offset, number);
    }
}
