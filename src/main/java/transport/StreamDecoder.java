package transport;

import java.util.Arrays;

/**
 * Cuts a byte stream into frames. Each frame starts with a big-endian int giving the number of
 * bytes that follow it; the whole frame, prefix included, goes to the channel.
 */
public class StreamDecoder {

    public final int lengthOffset;
    public final MessageChannel channel;

    public byte[] buffer = new byte[0];
    public int size;

    /**
     * @param lengthOffset where the length prefix sits in a frame (0 for the packets here)
     */
    public StreamDecoder(int lengthOffset, MessageChannel channel) {
        this.lengthOffset = lengthOffset;
        this.channel = channel;
    }

    public void feed(byte[] bytes) {
        if (size + bytes.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + bytes.length));
        }
        System.arraycopy(bytes, 0, buffer, size, bytes.length);
        size += bytes.length;

        while (size >= lengthOffset + 4) {
            int length = readLength();
            if (length < 0) {
                reset();
                return;
            }
            int frameSize = lengthOffset + 4 + length;
            if (size < frameSize) {
                return;
            }
            byte[] frame = Arrays.copyOf(buffer, frameSize);
            System.arraycopy(buffer, frameSize, buffer, 0, size - frameSize);
            size -= frameSize;
            channel.onBytes(frame);
        }
    }

    public final int readLength() {
        int i = lengthOffset;
        return ((buffer[i] & 0xff) << 24) | ((buffer[i + 1] & 0xff) << 16) | ((buffer[i + 2] & 0xff) << 8) | (buffer[i + 3] & 0xff);
    }

    /** Drops whatever is buffered, e.g. after a frame with a bad checksum. */
    public void reset() {
        size = 0;
    }
}
