package app.net;

import com.brarito.milelia.MileLiaGame;

/**
 * Where requests to the game server go.
 */
public class NetworkConfig {

    public final String serverUrl;

    /** The game's default server address. */
    public NetworkConfig() {
        this(MileLiaGame.getDefaultUrl());
    }

    public NetworkConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
