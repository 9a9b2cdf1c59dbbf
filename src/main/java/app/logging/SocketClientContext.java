/*
 * Opens a TCP socket on a separate daemon thread for each connect call and passes incoming bytes
 * to deliver until the stream ends. The volatile socket, state and attempt fields hold the
 * connection state. connect marks the state CONNECTING and records an attempt token. The opening
 * thread keeps its socket only if that token is still current, checked under the same instance
 * lock that disconnect takes. The read loop ends with disconnect and onClosed only while its
 * socket is still the current one.
 */
package app.logging;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.solvetor.socketshared.sockets.SocketState;

import app.client.ClientContext;
import socketclient.ConnectionListener;
import socketclient.SocketRequest;

/**
 * The desktop and Android connection context: a TCP socket opened with libGDX Net, read on its own
 * thread until it closes.
 */
public class SocketClientContext extends ClientContext {

    public volatile Socket socket;
    public volatile SocketState state = SocketState.CLOSED;
    private volatile SocketRequest attempt;

    @Override
    public boolean isConnected() {
        Socket current = socket;
        // A socket in CLOSING, which beginShutdown sets, still counts as connected.
        return current != null && current.isConnected() && (state == SocketState.OPEN || state == SocketState.CLOSING);
    }

    @Override
    public void connect(final String host, final int port, final ConnectionListener listener) {
        if (state == SocketState.CONNECTING) {
            // An attempt is under way already.
            return;
        }
        // An open connection is disposed before the new attempt starts.
        if (isConnected()) {
            disconnect();
        }
        final SocketRequest request = new SocketRequest(host, port);
        // A later connect or disconnect replaces or clears this token, and the opening thread then
        // discards its socket.
        attempt = request;
        state = SocketState.CONNECTING;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket opened;
                try {
                    SocketHints hints = new SocketHints();
                    hints.tcpNoDelay = true;
                    opened = Gdx.net.newClientSocket(Net.Protocol.TCP, host, port, hints);
                } catch (Exception e) {
                    state = SocketState.CLOSED;
                    listener.onConnectFailed(request, e);
                    return;
                }
                synchronized (SocketClientContext.this) {
                    // The attempt was replaced or cancelled while the socket was opening, so the
                    // socket is disposed without being published and no listener is told.
                    if (attempt != request) {
                        opened.dispose();
                        return;
                    }
                    onSocketOpened();
                    socket = opened;
                    state = SocketState.OPEN;
                }
                // Listener callbacks and the read loop run on this socket thread, outside the
                // lock.
                listener.onConnected(request);
                readLoop(opened, request, listener);
            }
        }, "socket-" + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public final void readLoop(Socket opened, SocketRequest request, ConnectionListener listener) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = opened.getInputStream();
            int count;
            // read gives -1 at the end of the stream, which ends the loop. A read of 0 bytes
            // delivers nothing, and each delivery is a copy of exactly count bytes because the
            // buffer is reused.
            while ((count = in.read(buffer)) >= 0) {
                if (count > 0) {
                    deliver(Arrays.copyOf(buffer, count));
                }
            }
        } catch (Exception e) {
            // An exception on a socket that disconnect has already cleared or replaced is not
            // reported.
            if (socket == opened) {
                listener.onError(request, e);
            }
        }
        // A socket closed by disconnect() is not reported again.
        if (socket == opened) {
            disconnect();
            listener.onClosed(request);
        }
    }

    /** Dropped while there is no socket; guaranteed packets are resent when the server asks. */
    @Override
    public void send(byte[] bytes) {
        Socket current = socket;
        if (current == null) {
            return;
        }
        try {
            OutputStream out = current.getOutputStream();
            // Locking the stream object keeps each write and flush together among senders that get
            // the same stream.
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            // A failed send is only printed, and the caller is not told.
            System.out.println("Unable to send on socket: " + e);
        }
    }

    @Override
    public void beginShutdown() {
        // Only OPEN moves to CLOSING, and any other state is left as it is.
        if (state == SocketState.OPEN) {
            state = SocketState.CLOSING;
        }
    }

    @Override
    public void disconnect() {
        Socket current;
        // The fields are cleared together under the lock the opening thread checks, and dispose
        // runs after the lock is released.
        synchronized (this) {
            current = socket;
            socket = null;
            attempt = null;
            state = SocketState.CLOSED;
        }
        if (current != null) {
            current.dispose();
        }
    }
}
