/*
 * Maps a game-type key to its PlayerVsPlayerStatsForGameType and adds totals over it. It can sum
 * games played across all types, or look up the games and wins for one type, giving 0 for a type
 * not yet present.
 */
package json.objects.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class PlayerVsPlayerStatsGameTypeHashMap extends HashMap<String, PlayerVsPlayerStatsForGameType> implements Serializable {
    /**
     * Copies entries from a map read from JSON; putAll needs a non-null map.
     */
    public PlayerVsPlayerStatsGameTypeHashMap(HashMap<String, PlayerVsPlayerStatsForGameType> existingStats) {
        putAll(existingStats);
    }

    /**
     * Example: types with 3 and 5 games give 8.
     */
    public int getGamesPlayedCount(){
        int count = 0;
        Iterator<PlayerVsPlayerStatsForGameType> i = values().iterator();
        while (i.hasNext()){
            count += i.next().getGamesPlayedCount();
        }
        return count;
    }

    /**
     * Returns 0 when the type has no entry, and also when the player has no wins in it.
     */
    public int getWinsCount(String gameType, String playerId){
        PlayerVsPlayerStatsForGameType statsForGameType = get(gameType);
        if(statsForGameType == null){
            return 0;
        }
        return statsForGameType.getWinCount(playerId);
    }

    // Every game has exactly one winner, so the total win count equals the games played.
    public int getWinsCount(){
        int count = 0;
        Iterator<PlayerVsPlayerStatsForGameType> i = values().iterator();
        while (i.hasNext()){
            count += i.next().getGamesPlayedCount();
        }
        return count;
    }

    public PlayerVsPlayerStatsGameTypeHashMap() {

    }

    public int getGamesPlayedCount(String gameType){
        PlayerVsPlayerStatsForGameType statsForGameType = get(gameType);
        if(statsForGameType == null){
            return 0;
        }
        return statsForGameType.getGamesPlayedCount();
    }
}
