/*
 * Builds a game's descriptor from an invitation message. The game and owner ids are copied, and a
 * map from player id to an integer state is filled from the owner and invitees. A GameSettings is
 * then derived from the invitation's language, its game type and the size of that map. The getters
 * return the final fields as they are, and getPlayerIds exposes the map's key set view.
 */
package com.solvetor.multiplayershared.games;

import java.util.HashMap;
import java.util.Set;

import multiplayermessages.InvitationMessage;

public class GameDescriptor {


    public final String gameId;
    public final String ownerId;
    public final HashMap<String, Integer> playerStates;
    public final GameSettings settings;

    public GameDescriptor(InvitationMessage invitation)
    {

        this.gameId = invitation.getGameId();
        this.ownerId = invitation.getOwnerId();

        // Add all player ids
        this.playerStates = new HashMap<String, Integer>();
        // Players are added only once at least one invitee has accepted; with zero accepted the
        // map stays empty and the settings get a player count of 0.
        if (invitation.getAcceptedCount() > 0) {
            // The owner is recorded with state 2 and every invitee with 0; an invitee id equal to
            // the owner id would overwrite the owner's entry, since map keys are unique.
            this.playerStates.put(invitation.getOwnerId(), 2);

            for (int i=0; i < invitation.getInvitees().size; i++) {
                this.playerStates.put(invitation.getInvitees().get(i), 0);
            }
        }

        // size() counts distinct ids, so an owner plus two invitees gives a player count of 3.
        this.settings = new GameSettings(invitation.getLanguage(), invitation.getGameType(), playerStates.size());

    }

    public String getOwnerId()
    {
        return this.ownerId;
    }

    public String getGameId(){
        return this.gameId;
    }

    public Set<String> getPlayerIds()
    {
        return playerStates.keySet();
    }

    public GameSettings getSettings() {
        return this.settings;
    }


}
