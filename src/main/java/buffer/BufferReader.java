/*
 * Reads big-endian values from a wrapped byte array at its own position cursor, which each read
 * moves forward.
 */
package buffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads what {@link BufferWriter} writes, in the same order.
 */
public class BufferReader {

    public final ByteBuffer buffer;
    public int position;

    public BufferReader(byte[] bytes) {
        this.buffer = ByteBuffer.wrap(bytes);
        this.position = 0;
    }

    public void skip(int count) {
        position += count;
    }

    public int readInt() {
        int value = buffer.getInt(position);
        position += 4;
        return value;
    }

    public long readLong() {
        long value = buffer.getLong(position);
        position += 8;
        return value;
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public boolean readBoolean() {
        // One byte is read, and any non-zero value counts as true.
        return buffer.get(position++) != 0;
    }

    public int readCount() {
        return readInt();
    }

    /** A null string is written as length -1. */
    public String readString() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        // The bytes are taken from the backing array starting at the cursor. A length of 3 reads
        // the next three bytes as UTF-8, and a length of 0 gives an empty string.
        String value = new String(buffer.array(), position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }
}
