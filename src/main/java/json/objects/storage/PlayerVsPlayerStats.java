/*
 * Tracks head-to-head results for each game type in two maps: one for all time and one for the
 * current session. Each call to update records the game in both maps through updateStats. A
 * session ends when more than SESSION_BREAK_TIME passes between games, and update checks for this
 * before recording, so the first game after the gap starts an empty session map while the all-time
 * map keeps growing. lastGameTime links the two maps and is persisted with them by read and write.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

import json.JsonManager;
import json.JsonWriter;

public class PlayerVsPlayerStats implements Serializable, Json.Serializable {
    /**
     * Gap in milliseconds: 3,600,000 ms is 60 minutes.
     */
    public static final long SESSION_BREAK_TIME = 3600000;
    public long lastGameTime;

    private PlayerVsPlayerStatsGameTypeHashMap statsForGameType;
    private PlayerVsPlayerStatsGameTypeHashMap statsForGameTypeCurrentSession;

    public PlayerVsPlayerStats() {
        this.statsForGameType = new PlayerVsPlayerStatsGameTypeHashMap();
        this.statsForGameTypeCurrentSession = new PlayerVsPlayerStatsGameTypeHashMap();
    }

    /**
     * Creates the per-type entry on the first game of that type, then counts the game and one win
     * for the winner.
     */
    private static void updateStats(PlayerVsPlayerStatsGameTypeHashMap stats, String gameType, String userWhoWonId) {
        PlayerVsPlayerStatsForGameType thisGameData = stats.get(gameType);
        if (thisGameData == null) {
            thisGameData = new PlayerVsPlayerStatsForGameType();
            stats.put(gameType, thisGameData);
        }
        thisGameData.addPlayedGame(userWhoWonId);
    }

    /**
     * Clears the session only when it holds games. For example, lastGameTime is 0 on a new object,
     * so the time test passes, but the session is empty and the method returns false. Returns true
     * only when a clear happened.
     */
    public boolean checkForSessionBreak() {
        if (this.lastGameTime < (System.currentTimeMillis() - SESSION_BREAK_TIME)) {
            if (this.statsForGameTypeCurrentSession.getGamesPlayedCount() > 0) {
                this.statsForGameTypeCurrentSession.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Never returns null; total() does the same for the all-time map.
     */
    public PlayerVsPlayerStatsGameTypeHashMap currentSession() {
        if (this.statsForGameTypeCurrentSession == null) {
            this.statsForGameTypeCurrentSession = new PlayerVsPlayerStatsGameTypeHashMap();
        }
        return this.statsForGameTypeCurrentSession;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // lastGameTime has no default here, so the key must be present.
        this.lastGameTime = json.readValue("lastGameTime", Long.class, jsonData).longValue();
        this.statsForGameType = new PlayerVsPlayerStatsGameTypeHashMap(JsonManager.readToHashMap(PlayerVsPlayerStatsForGameType.class, jsonData.get("statsForGameType")));
        this.statsForGameTypeCurrentSession = new PlayerVsPlayerStatsGameTypeHashMap(JsonManager.readToHashMap(PlayerVsPlayerStatsForGameType.class, jsonData.get("statsForGameTypeCurrentSession")));
    }

    public PlayerVsPlayerStatsGameTypeHashMap total() {
        if (this.statsForGameType == null) {
            this.statsForGameType = new PlayerVsPlayerStatsGameTypeHashMap();
        }
        return this.statsForGameType;
    }

    /**
     * The order matters: the break check must run before recording and before lastGameTime moves
     * to now, or the gap would be measured from this game.
     */
    public void update(String gameType, String userWhoWonId) {
        checkForSessionBreak();
        updateStats(this.statsForGameType, gameType, userWhoWonId);
        updateStats(this.statsForGameTypeCurrentSession, gameType, userWhoWonId);
        this.lastGameTime = System.currentTimeMillis();
    }

    @Override
    public void write(Json json) {
        JsonWriter jsonWriter = new JsonWriter(json);
        jsonWriter.writeValue("lastGameTime", Long.valueOf(this.lastGameTime));
        jsonWriter.writeHashMap("statsForGameType", this.statsForGameType, true);
        jsonWriter.writeHashMap("statsForGameTypeCurrentSession", this.statsForGameTypeCurrentSession, true);
    }
}
