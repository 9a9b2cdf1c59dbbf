package transport;

/**
 * Takes one whole frame (length prefix included) cut from the byte stream.
 */
public interface MessageChannel {

    void onBytes(byte[] frame);
}
