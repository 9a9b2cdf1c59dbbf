package socketclient;

/**
 * One connect attempt: the address asked for.
 */
public class SocketRequest {

    public final String host;
    public final int port;

    public SocketRequest(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
