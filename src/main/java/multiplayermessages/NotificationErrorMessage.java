package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "notification-error": string userId of the friend a push could not reach.
 */
public class NotificationErrorMessage {

    public final String userId;

    public NotificationErrorMessage(IncomingMessage message) {
        this.userId = message.readString();
    }

    public String getUserId() {
        return userId;
    }
}
