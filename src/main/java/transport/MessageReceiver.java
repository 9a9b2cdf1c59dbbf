package transport;

/**
 * Where a channel puts the bytes it sends: the socket.
 */
public interface MessageReceiver {

    void send(byte[] bytes);
}
