package multiplayermessages;

import java.util.Collection;
import java.util.HashSet;

import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.socketshared.messaging.guaranteed.GuaranteedMessage;

import util.StringUtils;

/**
 * Builds the invitation messages: a new or re-sent invitation ("invitation", laid out as
 * {@link InvitationMessage} reads it) and an acceptance ("accept-invitation": string playerId,
 * string gameId). An invitation re-sent by a player who is not its owner declines it.
 */
public enum InvitationMessageCreator {
    ;

    /** The state code GameDescriptor gives a player who has accepted. */
    public static final int ACCEPTED = 2;

    public static GuaranteedMessage create(GameDescriptor game) {
        HashSet<String> invitees = new HashSet<>();
        int accepted = 0;
        for (String playerId : game.getPlayerIds()) {
            if (!StringUtils.areEqual(playerId, game.getOwnerId())) {
                invitees.add(playerId);
            }
            if (game.playerStates.get(playerId) == ACCEPTED) {
                accepted++;
            }
        }
        return write(game.getGameId(), game.getOwnerId(), invitees, accepted, game.getSettings());
    }

    public static GuaranteedMessage create(String ownerId, String gameId, HashSet<String> invitees, GameSettings settings) {
        return write(gameId, ownerId, invitees, 1, settings);
    }

    public static GuaranteedMessage accept(String playerId, String gameId) {
        GuaranteedMessage result = new GuaranteedMessage("accept-invitation", 1, true);
        result.writeString(playerId);
        result.writeString(gameId);
        return result;
    }

    public static GuaranteedMessage write(String gameId, String ownerId, Collection<String> invitees, int acceptedCount, GameSettings settings) {
        GuaranteedMessage result = new GuaranteedMessage("invitation", 1, true);
        result.writeString(gameId);
        result.writeString(ownerId);
        result.writeCount(invitees.size());
        for (String invitee : invitees) {
            result.writeString(invitee);
        }
        result.writeInt(acceptedCount);
        result.writeString(settings.getLanguage());
        result.writeInt(settings.getGameType() == null ? 0 : settings.getGameType().getValue());
        result.writeBoolean(false);
        return result;
    }
}
