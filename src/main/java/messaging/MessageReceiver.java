package messaging;

/**
 * Takes the bytes a platform socket has read.
 */
public interface MessageReceiver {

    void receiveBytes(byte[] data);
}
