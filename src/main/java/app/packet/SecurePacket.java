/*
 * Builds an outgoing packet with a fixed header and scrambles it on output. The constructor leaves
 * 4-byte gaps at offsets 0 and 17, and toByteArray fills these with the length and checksum before
 * scrambling. A static map remembers an output size per name, and later packets of that name use
 * it as their starting buffer size.
 */
package app.packet;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import buffer.BufferWriter;

public class SecurePacket extends BufferWriter {
    public static Random random = new Random();
    /**
     * Shared by every instance and across threads: it is keyed by packet name, read by getSizeHint
     * and written by updateSizeHint.
     */
    public static ConcurrentHashMap<String, Integer> sizeHints = new ConcurrentHashMap<>();
    public String name;

    public SecurePacket(String name, int opcode) {
        this(name, opcode, getSizeHint(name));
    }

    public SecurePacket(String name, int opcode, int size) {
        super(size);
        this.name = name;
        // layout: length, 13 random bytes, checksum, timestamp, name, opcode
        skip(4);
        writeRandomBytes();
        skip(4);
        writeLong(System.currentTimeMillis());
        writeString(name);
        writeInt(opcode);
    }

    public static void copyName(SecurePacket from, SecurePacket to) {
        to.name = from.name;
    }

    public static int getSizeHint(String name) {
        // A null or unseen name falls back to 256 bytes.
        if (name == null) {
            return 256;
        }
        Integer hint = sizeHints.get(name);
        return hint != null ? hint : 256;
    }

    public final void writeRandomBytes() {
        byte[] buf = new byte[13];
        random.nextBytes(buf);
        writeBytes(buf);
    }

    public String getName() {
        return name;
    }

    /**
     * A name seen for the first time stores its size as given, and a later, larger size is stored
     * capped at 256. For example, 100 then 180 store 180, and a later 300 stores 256.
     */
    public final void updateSizeHint(int size) {
        if (name == null) {
            return;
        }

        Integer hint = sizeHints.get(getName());
        if (hint == null) {
            sizeHints.put(getName(), size);
        } else if (size > hint) {
            sizeHints.put(getName(), Math.min(size, 256));
        }

    }

    @Override
    public byte[] toByteArray() {
        // The length excludes its own 4 bytes, and the checksum covers bytes from 21 on. Both are
        // written before scrambling, and the reader undoes the scrambling before it checks them.
        putInt(0, length() - 4);
        putInt(17, checksumFrom(21));

        byte[] buf = super.toByteArray();
        updateSizeHint(buf.length);
        return scramble(buf);
    }

    // Self-inverse XOR over everything after the header, keyed by the first 13 bytes
    public static byte[] scramble(byte[] buf) {
        // The key bytes are indices 0 to 12, which the loop never changes, so a second pass
        // restores the data. At i = 20, for example, the byte is XORed with 20 and with buf[7].
        for (int i = 17; i < buf.length; i++) {
            buf[i] = (byte)(buf[i] ^ i ^ buf[i%13]);
        }
        return buf;
    }

}
