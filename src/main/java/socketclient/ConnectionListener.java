package socketclient;

/**
 * Told what happens to a socket opened by {@link ClientContext#connect}. Every method does nothing
 * but log by default.
 */
public class ConnectionListener {

    public void onConnectFailed(SocketRequest request, Throwable t) {
        System.out.println("Connection to " + request + " failed: " + t);
    }

    public void onConnected(SocketRequest request) {
    }

    public void onClosed(SocketRequest request) {
        System.out.println("Connection to " + request + " closed");
    }

    public void onError(SocketRequest request, Throwable t) {
        System.out.println("Connection to " + request + " error: " + t);
    }
}
