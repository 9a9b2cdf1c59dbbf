/*
 * Passes a string to the game-services leaderboard screen, connecting first when needed. Each send
 * creates its own connector. The connector holds the string and stays registered as a session
 * listener until the connection succeeds or fails.
 */
package app.social;

import com.brarito.milelia.MileLiaGame;

public class NetworkConnector implements SessionListener {

    public String pendingMessage;

    public static void sendToNetwork(String json) {
        // Proceeds when already connected or when a network is available; otherwise it only shows
        // an error.
        if (MileLiaGame.getGameServices().isConnected() ||
                MileLiaGame.getGameServices().isNetworkAvailable())
        {
            new NetworkConnector().connectAndSend(json);

        } else {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_connect_to_the_network"));

        }
    }

    @Override
    public void onConnected() {
        // Unregisters before sending, so later connection events do not send the string again.
        MileLiaGame.getGameServices().removeListener(this);
        sendPending(pendingMessage);
    }

    public final void sendPending(String json) {
        // The string is passed as the leaderboard id.
        MileLiaGame.getGameServices().showLeaderboard(json);
    }

    public final void connectAndSend(String json) {
        pendingMessage = json;

        if (!MileLiaGame.getGameServices().isConnected()) {
            MileLiaGame.getGameServices().addListener(this);
            MileLiaGame.getGameServices().connect();

        } else {
            sendPending(json);

        }
    }

    @Override
    public void onError(String msg) {
        MileLiaGame.showErrorMessage(MileLiaGame.getString("Unable_to_connect_to_the_network"));
        MileLiaGame.getGameServices().removeListener(this);
    }

}
