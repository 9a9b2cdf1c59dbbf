/*
 * Parses a received packet. The constructor first unscrambles the bytes in place, then skips the
 * 4-byte length and the 13 key bytes, and then reads the header fields in the order SecurePacket
 * writes them.
 */
package app.packet;

import buffer.BufferReader;
import buffer.BufferWriter;

public class PacketReader extends BufferReader {

    public String messageId;

    public int opcode;
    public int checksum;
    public int sequence;
    public long timestamp;

    public PacketReader(byte[] buf) {
        super(SecurePacket.scramble(buf));

        try {
            skip(4);
            skip(13);
            checksum = readInt();
            timestamp = readLong();
            messageId = readString();
            opcode = readInt();
        } catch (Exception e) {
            // Fields read before the failure keep their values, and the id and opcode get marker
            // values.
            e.printStackTrace();
            messageId = "unable-to-read-message";
            opcode = -1;
        }

        if (messageId == null) {
            messageId = "unable-to-read-message-id";
        }

    }

    public String getMessageId() {
        return messageId;
    }

    /** The message type: the name string the packet was built with. */
    public String getType() {
        return messageId;
    }

    /**
     * Compares the stored checksum with one computed over the unscrambled bytes from offset 21 to
     * the end of the backing array, which is the timestamp onward.
     */
    public boolean isChecksumValid() {
        return checksum == BufferWriter.checksum(21, buffer.array().length, buffer.array());
    }
}
