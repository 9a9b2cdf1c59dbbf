package socketclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedChannel;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IdentifyingChannel;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;
import com.solvetor.socketshared.messaging.guaranteed.MessageListener;
import com.solvetor.socketshared.sockets.SocketState;

import transport.MessageReceiver;

/**
 * The client end of the multiplayer connection: one TCP socket (libGDX Net) carrying the packets
 * of one guaranteed channel. The channel, with its client id and numbering, outlives reconnects.
 * Bytes read by the socket thread are handed to the channel on the application thread when there
 * is one; delivered messages go to {@link #messageListener}.
 */
public class ClientContext implements MessageReceiver {

    public MessageListener messageListener;
    public final IdentifyingChannel channel;

    public volatile Socket socket;
    public volatile SocketState state = SocketState.CLOSED;

    public ClientContext() {
        channel = new IdentifyingChannel(this, new MessageListener() {
            @Override
            public void onMessage(IncomingMessage message, GuaranteedChannel channel) {
                if (messageListener != null) {
                    messageListener.onMessage(message, channel);
                }
            }
        });
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && current.isConnected() && (state == SocketState.OPEN || state == SocketState.CLOSING);
    }

    /** Opens the socket on its own thread and then reads from it until it closes. */
    public void connect(final String host, final int port, final ConnectionListener listener) {
        if (isConnected()) {
            disconnect();
        }
        final SocketRequest request = new SocketRequest(host, port);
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
                synchronized (channel) {
                    channel.checkConnection();
                    socket = opened;
                    state = SocketState.OPEN;
                }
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
            while ((count = in.read(buffer)) >= 0) {
                if (count > 0) {
                    deliver(Arrays.copyOf(buffer, count));
                }
            }
        } catch (Exception e) {
            if (socket == opened) {
                listener.onError(request, e);
            }
        }
        // A socket closed by disconnect() is not reported again.
        if (socket == opened) {
            closeSocket();
            listener.onClosed(request);
        }
    }

    public final void deliver(final byte[] bytes) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    receive(bytes);
                }
            });
        } else {
            receive(bytes);
        }
    }

    /** Feeds bytes read from the socket to the channel. */
    public void receive(byte[] bytes) {
        synchronized (channel) {
            channel.receiveBytes(bytes);
        }
    }

    public void send(GuaranteedMessage message) {
        synchronized (channel) {
            channel.sendGuaranteed(message);
        }
    }

    /** Writes one packet to the socket; dropped while there is none (guaranteed ones are resent). */
    @Override
    public void send(byte[] bytes) {
        Socket current = socket;
        if (current == null) {
            return;
        }
        try {
            OutputStream out = current.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            System.out.println("Unable to send on socket: " + e);
        }
    }

    /** From now on the connection only drains: it is closed once the pending messages are acked. */
    public void beginShutdown() {
        if (state == SocketState.OPEN) {
            state = SocketState.CLOSING;
        }
    }

    /** Guaranteed messages sent and not acked yet; 0 when there is no socket to ack them. */
    public int getPendingMessageCount() {
        if (!isConnected()) {
            return 0;
        }
        synchronized (channel) {
            return channel.sentMessages.size();
        }
    }

    public void disconnect() {
        closeSocket();
    }

    public final void closeSocket() {
        Socket current = socket;
        socket = null;
        state = SocketState.CLOSED;
        if (current != null) {
            current.dispose();
        }
    }
}
