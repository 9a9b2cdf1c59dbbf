package standin.multiplayer;

import java.util.TreeMap;

import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * Part of the stand-in for the game's multiplayer socket server (see StandInServer).
 *
 * The server end of one client's guaranteed channel, kept per client id so it outlives the
 * client's TCP connections: the numbering both ways, the messages not acked yet, the numbered
 * messages held until the ones before them arrive.
 */
public class ServerChannel {

    public final String clientId;
    public ServerConnection connection;

    public int nextSendNumber = 1;
    public final TreeMap<Integer, byte[]> sent = new TreeMap<>();

    /** The next number expected from the client; 0 until the first numbered message sets it. */
    public int expectedNumber;
    public final TreeMap<Integer, IncomingMessage> held = new TreeMap<>();

    public ServerChannel(String clientId) {
        this.clientId = clientId;
    }

    /** The client's "#id" on a (new) connection: resend what it has not seen. */
    public synchronized void identify(ServerConnection connection, int clientExpects) {
        this.connection = connection;
        if (nextSendNumber < clientExpects) {
            nextSendNumber = clientExpects;
        }
        for (byte[] bytes : sent.tailMap(clientExpects).values()) {
            connection.write(bytes);
        }
    }

    /** Numbers, keeps and sends a guaranteed message; sends others with number 0. */
    public synchronized void send(GuaranteedMessage message) {
        if (message.isGuaranteed()) {
            int number = nextSendNumber++;
            message.setMessageNumber(number);
            byte[] bytes = message.toBytes();
            sent.put(number, bytes);
            write(bytes);
        } else {
            write(message.toBytes());
        }
    }

    public final void write(byte[] bytes) {
        ServerConnection current = connection;
        if (current != null) {
            current.write(bytes);
        }
    }

    public synchronized void onAck(int number) {
        sent.headMap(number, true).clear();
    }

    public synchronized void onResend(int start, int end) {
        for (int i = start; i <= end; i++) {
            byte[] bytes = sent.get(i);
            if (bytes != null) {
                write(bytes);
            } else {
                GuaranteedMessage notice = new GuaranteedMessage("#no-message", 1, false);
                notice.writeInt(i);
                write(notice.toBytes());
            }
        }
    }

    /**
     * Takes a numbered app message and returns the messages now deliverable, in order, acking
     * each. Duplicates are dropped; a gap asks for the missing ones.
     */
    public synchronized java.util.List<IncomingMessage> accept(IncomingMessage message) {
        java.util.ArrayList<IncomingMessage> ready = new java.util.ArrayList<>();
        int number = message.getMessageNumber();
        if (expectedNumber == 0) {
            expectedNumber = number;
        }
        if (number < expectedNumber) {
            ack(expectedNumber - 1);
            return ready;
        }
        held.put(number, message);
        if (number > expectedNumber && !held.containsKey(expectedNumber)) {
            GuaranteedMessage request = new GuaranteedMessage("#resend", 1, false);
            request.writeInt(expectedNumber);
            request.writeInt(number - 1);
            write(request.toBytes());
        }
        drain(ready);
        return ready;
    }

    /** The client has no messages up to lastNumber: move past them. */
    public synchronized java.util.List<IncomingMessage> skipTo(int lastNumber) {
        java.util.ArrayList<IncomingMessage> ready = new java.util.ArrayList<>();
        if (lastNumber + 1 > expectedNumber) {
            expectedNumber = lastNumber + 1;
            held.headMap(expectedNumber).clear();
        }
        drain(ready);
        return ready;
    }

    public final void drain(java.util.List<IncomingMessage> ready) {
        IncomingMessage next;
        while ((next = held.remove(expectedNumber)) != null) {
            ready.add(next);
            ack(expectedNumber);
            expectedNumber++;
        }
    }

    public final void ack(int number) {
        GuaranteedMessage ack = new GuaranteedMessage("#ack", 1, false);
        ack.writeInt(number);
        write(ack.toBytes());
    }
}
