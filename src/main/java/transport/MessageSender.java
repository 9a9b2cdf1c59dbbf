package transport;

/**
 * Where a channel puts the bytes it sends: the socket.
 */
public interface MessageSender {

    void send(byte[] bytes);
}
