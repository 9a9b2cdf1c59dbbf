package multiplayermessages;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "go-to-game-screen": string gameId, string letters (the start sequence both players share).
 */
public class GameStartMessage {

    public final String gameId;
    public final String letters;

    public GameStartMessage(IncomingMessage message) {
        this.gameId = message.readString();
        this.letters = message.readString();
    }

    public String getGameId() {
        return gameId;
    }

    public String getLetters() {
        return letters;
    }
}
