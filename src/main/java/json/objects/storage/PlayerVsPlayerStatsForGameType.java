/*
 * Counts the games of one type and the wins of each player id. Each addPlayedGame adds one game
 * and one win for the given winner, so the wins across all players sum to gamesPlayedCount.
 */
package json.objects.storage;

import java.io.Serializable;
import java.util.HashMap;

public class PlayerVsPlayerStatsForGameType implements Serializable {
    private int gamesPlayedCount;
    private HashMap<String, PlayerStats> playerStats;

    public static class PlayerStats implements Serializable {
        private int gamesWon;

        public PlayerStats() {
            this.gamesWon = 0;
        }
    }

    public PlayerVsPlayerStatsForGameType() {
        this.playerStats = new HashMap<>();
    }

    public void addPlayedGame(String winnerId) {
        this.gamesPlayedCount++;
        PlayerStats stats = this.playerStats.get(winnerId);
        if (stats == null) {
            stats = new PlayerStats();
            this.playerStats.put(winnerId, stats);
        }
        stats.gamesWon++;
    }

    public int getGamesPlayedCount() {
        return this.gamesPlayedCount;
    }

    /**
     * A player with no recorded win gets 0 rather than a lookup failure.
     */
    public int getWinCount(String playerId) {
        PlayerStats stats = this.playerStats.get(playerId);
        if (stats == null) {
            return 0;
        }
        return stats.gamesWon;
    }
}
