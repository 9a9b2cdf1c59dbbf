package players;

import multiplayermessages.PlayerUpdateMessage;

/**
 * A player in a game as the server lists them (the local player included), with the last chat
 * phrase they sent.
 */
public class OpponentPlayer extends Player {

    public int chatMessageId = -1;

    public OpponentPlayer(String id, String facebookId, String name, String language, int score) {
        super(id, facebookId, name, language);
        this.score = score;
    }

    /** The status sent while the game runs. */
    public void applyStatusUpdate(PlayerUpdateMessage.PlayerStatusUpdate status) {
        applyStatus(status);
    }

    public void showChatMessage(int messageId) {
        chatMessageId = messageId;
    }

    /** The index of the last chat phrase received, -1 for none. */
    public int getChatMessageId() {
        return chatMessageId;
    }
}
