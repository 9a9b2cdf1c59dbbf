/*
 * Friend picker that opens with every player of the client's current games already selected, and
 * sends quick-game invitations to the chosen friends. The constructor gathers player ids from all
 * games into a set, so a player who is in several games appears once.
 */
package app.control;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.GameDescriptor;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.control.FriendSelectDialog;

import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import java.util.HashSet;
import milelia.multiplayer.MileLiaMultiplayerClient;

public class GameTypeList extends FriendSelectDialog {

    public GameTypeList(DialogScreen screen) {
        super(screen, true, 0);
        HashSet<String> initiallySelectedFriends = new HashSet<String>();
        for (GameDescriptor gameDescriptor : MileLiaMultiplayerClient.getInstance().getGames().values()) {
            for (String playerId : gameDescriptor.getPlayerIds()) {
                initiallySelectedFriends.add(playerId);
            }
        }
        setSelectedFriends(initiallySelectedFriends);
    }

    @Override
    public void sendInvites() {
        Array<String> friendIdsSelected = friendList.getSelectedIds();
        HashSet<String> invitedPlayers = new HashSet<String>();
        //  Each selected friend gets an invitation of their own
        for (String playerId : friendIdsSelected) {
            invitedPlayers.add(playerId);

            // The set holds only this friend, so each call carries one id; the settings use the
            // language from the preferences.
            MileLiaMultiplayerClient.getInstance().sendInvitation(invitedPlayers, new GameSettings(PreferenceSettings.getLanguage(), MultiplayerGameType.QUICK_RAINING, 2));

            // Emptied so that the next friend's invitation does not include this one.
            invitedPlayers.clear();
        }
        // The dialog closes after the last invitation, and also when no friend was selected.
        requestClose();
    }

}
