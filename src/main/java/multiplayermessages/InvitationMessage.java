package multiplayermessages;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

/**
 * "invitation": an open invitation game, in the layout {@link InvitationMessageCreator} writes:
 * string gameId, string ownerId, count n, n strings (invitees), int accepted count, string
 * language, int game type, boolean cancelled.
 */
public class InvitationMessage {

    public final String gameId;
    public final String ownerId;
    public final Array<String> invitees = new Array<>();
    public final int acceptedCount;
    public final String language;
    public final MultiplayerGameType gameType;
    public final boolean cancelled;

    public InvitationMessage(IncomingMessage message) {
        this.gameId = message.readString();
        this.ownerId = message.readString();
        int count = message.readCount();
        for (int i = 0; i < count; i++) {
            invitees.add(message.readString());
        }
        this.acceptedCount = message.readInt();
        this.language = message.readString();
        this.gameType = MultiplayerGameType.fromValue(message.readInt());
        this.cancelled = message.readBoolean();
    }

    public String getGameId() {
        return gameId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public Array<String> getInvitees() {
        return invitees;
    }

    /** Players who accepted, the owner included. */
    public int getAcceptedCount() {
        return acceptedCount;
    }

    public String getLanguage() {
        return language;
    }

    public MultiplayerGameType getGameType() {
        return gameType;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
