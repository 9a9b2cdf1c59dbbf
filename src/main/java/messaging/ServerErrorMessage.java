/*
 * Decodes a server-error message in its constructor into two final fields, so the values never
 * change after it is built.
 */
package messaging;

import com.solvetor.socketshared.messaging.ServerErrorType;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "server-error": int error code ({@link ServerErrorType}), string text.
 */
public class ServerErrorMessage {

    public final ServerErrorType errorCode;
    public final String errorMessage;

    public ServerErrorMessage(IncomingMessage message) {
        // Reads follow the message layout, the int code first and then the text; fromCode turns
        // the raw int into the shared error type.
        this.errorCode = ServerErrorType.fromCode(message.readInt());
        this.errorMessage = message.readString();
    }

    public ServerErrorType getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
