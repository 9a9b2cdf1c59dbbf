package transport;

import java.util.Arrays;

/**
 * Base of the packet writers: a growable byte array and the write position.
 */
public abstract class PacketWriter {

    public byte[] data;
    public int position;

    public abstract void writeInt(int value);

    public abstract byte[] toBytes();

    /** Copies the written bytes and the position of one writer into another. */
    public static void copyWriterFields(PacketWriter source, PacketWriter target) {
        target.data = Arrays.copyOf(source.data, source.data.length);
        target.position = source.position;
    }
}
