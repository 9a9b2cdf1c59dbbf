package standin.multiplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

import transport.MessageChannel;
import transport.StreamDecoder;

/**
 * Part of the stand-in for the game's multiplayer socket server (see StandInServer).
 *
 * One TCP connection to the stand-in server: cuts the stream into packets with the project's
 * StreamDecoder, checks them with its PacketReader, and runs the channel control messages; app
 * messages go to the server in order.
 */
public class ServerConnection implements MessageChannel, Runnable {

    public final StandInServer server;
    public final Socket socket;
    public final OutputStream out;
    public final StreamDecoder decoder = new StreamDecoder(0, this);

    public ServerChannel channel;
    public boolean idRequested;

    public ServerConnection(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(buffer)) >= 0) {
                try {
                    decoder.feed(Arrays.copyOf(buffer, count));
                } catch (RuntimeException e) {
                    // A frame that cannot be read: drop what is buffered.
                    e.printStackTrace();
                    decoder.reset();
                }
            }
        } catch (IOException e) {
            // closed
        }
        close();
        server.onClosed(this);
    }

    @Override
    public void onBytes(byte[] frame) {
        IncomingMessage message = new IncomingMessage(frame);
        if (!message.isChecksumValid()) {
            decoder.reset();
            return;
        }
        String name = message.getMessageId();
        if (name.equals("#id")) {
            String clientId = message.readString();
            int expects = message.readInt();
            channel = server.channelFor(clientId);
            channel.identify(this, expects);
            return;
        }
        if (channel == null) {
            // A client that reconnected sends its id only when asked; its messages come again.
            if (!idRequested) {
                idRequested = true;
                write(new GuaranteedMessage("#id-request", 1, false).toBytes());
            }
            return;
        }
        switch (name) {
            case "#ack":
                channel.onAck(message.readInt());
                return;
            case "#resend":
                channel.onResend(message.readInt(), message.readInt());
                return;
            case "#no-message":
                deliver(channel.skipTo(message.readInt()));
                return;
            default:
                if (message.getMessageNumber() == 0) {
                    server.handle(this, message);
                } else {
                    deliver(channel.accept(message));
                }
        }
    }

    public final void deliver(List<IncomingMessage> messages) {
        for (IncomingMessage message : messages) {
            server.handle(this, message);
        }
    }

    public synchronized void write(byte[] bytes) {
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
