package app.match;

import com.solvetor.multiplayershared.games.GameSettings;

import milelia.multiplayer.MileLiaMultiplayerClient;

/**
 * The quick-match search as the waiting dialog sees it, read from the multiplayer client.
 */
public class MatchService {

    public static final MatchService instance = new MatchService();

    public static MatchService getInstance() {
        return instance;
    }

    public MileLiaMultiplayerClient getClient() {
        return MileLiaMultiplayerClient.getInstance();
    }

    public GameSettings getGameSettings() {
        return getClient().getGameSettings();
    }

    /** When the client last changed state (asked to register, registered...). */
    public long getSearchStarted() {
        return getClient().getStateChangedAt();
    }
}
