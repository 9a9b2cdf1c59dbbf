package app.client;

import com.badlogic.gdx.Gdx;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedChannel;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IdentifyingChannel;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;
import com.solvetor.socketshared.messaging.guaranteed.MessageListener;

import socketclient.ConnectionListener;
import transport.MessageSender;

/**
 * The client end of the multiplayer connection: the packets of one guaranteed channel over a
 * socket the platform opens (see the platform's createConnection()). The channel, with its client id
 * and numbering, outlives reconnects. Bytes the socket reads are handed to the channel on the
 * application thread when there is one; delivered messages go to {@link #messageListener}.
 */
public abstract class ClientContext implements MessageSender {

    public MessageListener messageListener;
    public final IdentifyingChannel channel;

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

    public abstract boolean isConnected();

    /** Opens a socket to host:port and reports to the listener; reconnecting keeps the channel. */
    public abstract void connect(String host, int port, ConnectionListener listener);

    public abstract void disconnect();

    /** Writes one packet to the socket. */
    @Override
    public abstract void send(byte[] bytes);

    /** From now on the connection only drains: it is closed once the pending messages are acked. */
    public abstract void beginShutdown();

    /** Called by an implementation when a new socket is open, before anything is sent on it. */
    public void onSocketOpened() {
        synchronized (channel) {
            channel.checkConnection();
        }
    }

    /** Hands bytes read on a socket thread to {@link #receive} on the application thread. */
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

    /** Feeds bytes read from the socket to the channel. A frame that cannot be read drops the buffered bytes. */
    public void receive(byte[] bytes) {
        synchronized (channel) {
            try {
                channel.receiveBytes(bytes);
            } catch (RuntimeException e) {
                e.printStackTrace();
                channel.checkConnection();
            }
        }
    }

    public void send(GuaranteedMessage message) {
        synchronized (channel) {
            channel.sendGuaranteed(message);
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
}
