package multiplayermessages;

import java.util.HashMap;

import com.solvetor.socketshared.messaging.guaranteed.IncomingMessage;

import json.JsonManager;
import json.objects.storage.PlayerVsPlayerStats;

/**
 * "suggest-sync", sent after a game: string stats key (the player set), string stats (JSON of
 * PlayerVsPlayerStats, or null), count n, then n times: string playerId, count m, m times string
 * game key ("QUICK_RAINING-en") and double rating.
 */
public class RatingsMessage {

    public final String statsKey;
    public final String statsJson;
    public final HashMap<String, HashMap<String, Double>> ratings = new HashMap<>();

    public RatingsMessage(IncomingMessage message) {
        this.statsKey = message.readString();
        this.statsJson = message.readString();
        int players = message.readCount();
        for (int i = 0; i < players; i++) {
            String playerId = message.readString();
            HashMap<String, Double> playerRatings = new HashMap<>();
            int count = message.readCount();
            for (int j = 0; j < count; j++) {
                String key = message.readString();
                playerRatings.put(key, message.readDouble());
            }
            ratings.put(playerId, playerRatings);
        }
    }

    public HashMap<String, HashMap<String, Double>> getRatings() {
        return ratings;
    }

    public String getStatsKey() {
        return statsKey;
    }

    public PlayerVsPlayerStats getStats() {
        return statsJson == null ? null : JsonManager.getObject(statsJson, PlayerVsPlayerStats.class);
    }
}
