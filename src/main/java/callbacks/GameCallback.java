package callbacks;

/**
 * Told about the multiplayer connection and the game in progress.
 */
public interface GameCallback {

    /** The server answered the hello. */
    void onConnected();

    void onDisconnected();

    void onLetterScored();

    void onGameEnded();

    default void onConnectionFailed() {
    }

    /** The server does not accept this client's version. */
    default void onVersionError() {
    }
}
