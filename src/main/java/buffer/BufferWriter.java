package buffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import transport.PacketWriter;

/**
 * Growable big-endian byte buffer for socket packets. The encodings are the ones
 * {@link BufferReader} reads: int 4 bytes, long 8, double as its long bits, boolean 1 byte,
 * count as an int, string as an int byte length (-1 for null) followed by UTF-8 bytes.
 */
public class BufferWriter extends PacketWriter {

    public BufferWriter(int initialCapacity) {
        data = new byte[Math.max(initialCapacity, 16)];
        position = 0;
    }

    public final void ensureCapacity(int extra) {
        if (position + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, position + extra));
        }
    }

    /** Leaves room for count bytes (zero) to be filled in later. */
    public void skip(int count) {
        ensureCapacity(count);
        position += count;
    }

    public void writeBytes(byte[] bytes) {
        ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
    }

    @Override
    public void writeInt(int value) {
        ensureCapacity(4);
        putInt(position, value);
        position += 4;
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeBoolean(boolean value) {
        ensureCapacity(1);
        data[position++] = (byte) (value ? 1 : 0);
    }

    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        writeBytes(bytes);
    }

    public void writeCount(int count) {
        writeInt(count);
    }

    /** The offset of the next int, which the caller writes next and may overwrite later with {@link #setIntAt}. */
    public int reserveIntSlot() {
        return position;
    }

    public void setIntAt(int offset, int value) {
        putInt(offset, value);
    }

    /** Writes an int at an offset already written, without moving the position. */
    public void putInt(int index, int value) {
        data[index] = (byte) (value >>> 24);
        data[index + 1] = (byte) (value >>> 16);
        data[index + 2] = (byte) (value >>> 8);
        data[index + 3] = (byte) value;
    }

    public int length() {
        return position;
    }

    public int checksumFrom(int start) {
        return checksum(start, length(), data);
    }

    /** The written bytes. Subclasses finish the packet here. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, position);
    }

    @Override
    public byte[] toBytes() {
        return toByteArray();
    }

    /** Checksum of data[start, end): a 31-based rolling hash of the unsigned bytes. */
    public static int checksum(int start, int end, byte[] data) {
        int sum = 17;
        for (int i = start; i < end; i++) {
            sum = sum * 31 + (data[i] & 0xff);
        }
        return sum;
    }
}
