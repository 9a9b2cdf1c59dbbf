package players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * A key for a set of players: their ids sorted and joined by ",". It names the player-versus-
 * player stats of that set.
 */
public enum PlayerSnapshots {
    ;

    public static String serialize(Map<String, OpponentPlayer> players) {
        ArrayList<String> ids = new ArrayList<>(players.keySet());
        Collections.sort(ids);
        return String.join(",", ids);
    }
}
