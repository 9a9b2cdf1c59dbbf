package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "hello-from-client-response": the server knows the player. No body.
 */
public class GameSyncMessage {

    public GameSyncMessage(IncomingMessage message) {
    }
}
