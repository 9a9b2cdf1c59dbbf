/*
 * Loads the level list on demand from remote settings and a bundled asset file, merges the two and
 * validates the result into a cache that the queries share. Remote data is used only when it
 * carries more than 100 levels; local levels with ids beyond the last remote id are appended.
 * Group views link the shared Level objects to their predecessors within the group and recompute
 * skipped and unlocked states. Serialization reads and writes the cache under a single "levels"
 * key, which is how parsed remote and local content become Levels instances.
 */
package com.brarito.levels;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.brarito.milelia.MileLiaGame;

import app.device.RemoteSettingsManager;

import codec.Encoding;

import util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import json.JsonManager;
import json.objects.storage.UserLevel;
import json.objects.storage.level.LevelStructure;
import json.objects.storage.level.LevelsStructure;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

public class Levels implements Json.Serializable
{
    /**
     * Encoded or plain bundled level data; the JSON path is tried first only when logging is off.
     */
    public final String levelFilePath      = "levels/levels.dat";
    public final String levelJsonPath      = "levels/levels.json";

    /**
     * Filled lazily by getLevels or directly by read; null until then, or when loading failed.
     */
    public volatile Array<Level> levelCache    = null;

    /**
     * True while loadLevels runs; other callers of getLevels wait on it, and Level.refreshUnlocked
     * refuses to run while it is set.
     */
    public boolean loading = false;

    public Levels() {
	}
     
    public final void setLevelNumber(Level level) {
        level.levelNumber.value = level.levelId;
    }

    /**
     * Must be called before the level is appended, since the predecessor is taken from the last
     * entry. It also sets the back link on the predecessor and computes the unlock state; a
     * group's first level is always unlocked.
     */
    public final void linkToPrevious(Array<Level> levels, Level level) {
        int lastIndex = levels.size - 1;
        if (levels.size > 0) {
            level.previousLevel = levels.get(lastIndex);
        } else {
            level.previousLevel = null;
        }
        if (level.previousLevel != null) {
            level.previousLevel.nextLevel = level;
            level.unlocked = level.computeUnlocked();
        } else {
            level.unlocked = true;
        }
    }

    /**
     * Weights each level's high score by its jars; for example, 1000 with 2 jars and 500 with 3
     * jars gives 3500.
     */
    public int computeTotalScore(Array<Level> levels) {
        int result = 0;
        for (int i = 0; i < levels.size; i++) {
            result += levels.get(i).getUserLevel().highScore * levels.get(i).getJarsAchieved();
        }
        return result;
    }

    /**
     * Same weighting for a given set of records: incomplete entries and ids unknown to the cache
     * are skipped, and missing jar counts are derived from the high score.
     */
    public int getTotalScore(Iterable<UserLevel> usersLevel) {
        int result = 0;
        for (UserLevel userLevel : usersLevel) {
            if (userLevel.complete) {
                Level level = getLevel(userLevel.levelId);
                if (level == null) continue;

                int levelJars = userLevel.jarsAchieved;
                if (levelJars == 0) {
                    //No jars recorded, derive them from the high score
                    levelJars = level.getStars(userLevel.highScore);
                }
                result += userLevel.highScore * levelJars;
            }
        }
        return result;
    }

    /**
     * Forces loading and then recomputes every level's rank against the social cache.
     */
    public void load() {
        Array<Level> all = getLevels();
        for (int i = 0; i < all.size; i++) {
            all.get(i).updateRank();
        }
    }

    /** The timed levels open once 30 jars of honey have been collected. */
    public boolean isTimedUnlocked() {
        return getJarCount() >= 30;
    }

    public int getJarCount() {
        levelCache = getLevels();
        int result = 0;
        for (int i = 0; i < levelCache.size; i++) {
            result += levelCache.get(i).getJarsAchieved();
        }
        return result;
    }

    /**
     * Returns the highest-numbered level with at least one jar, or the first level when none has
     * any.
     */
    public Level getCurrentLevel() {
        Array<Level> all    = getLevels();
        Level        result = all.get(0);

        for (int i = 0; i < all.size; i++) {
            if (all.get(i).hasJarsAchieved() && all.get(i).levelNumber.value > result.levelNumber.value) {
                result = all.get(i);
            }
        }

        return result;
    }

    /**
     * For example, id 3 maps to index 2; ids below 1 or past the end give null.
     */
    public Level getLevel(int id) {
        int levelIndex = id - 1; //Level ids are consecutive and start at 1
        if (levelIndex < 0 || levelIndex >= getLevels().size) return null;
        return getLevels().get(levelIndex);
    }

    /**
     * A caller that finds loading in progress sleeps in 100 ms steps until it ends. If loading
     * returns null the cache stays null, and a later call tries again; the finally block clears
     * the flag even when loading throws.
     */
    public Array<Level> getLevels() {
        if (levelCache == null && !loading) {//Only load as necessary
            loading     = true;
            try {
                levelCache  = loadLevels();
            } finally {
                loading     = false;
            }
        }
        while (loading) {//Wait while the levels are being loaded
            MileLiaGame.getPlatform().sleep(100);
        }
        return levelCache;
    }

    /**
     * Links are written onto the shared cached Level objects, so previousLevel and nextLevel
     * reflect the most recently requested group. With ALL, every level joins in list order.
     */
    public Array<Level> getLevelsForGroup(LevelStructure.LevelTypeGroup group) {
        Array<Level> groupLevels = new Array<>(true, 16);
        for (int i = 0; i < getLevels().size; i++) {
            Level level = getLevels().get(i);
            if (level.getLevelTypeGroup() == group || group == LevelStructure.LevelTypeGroup.ALL) {
                linkToPrevious(groupLevels, level); //These levels must be linked to the previous level (within the group)
                groupLevels.add(level);//The level is now a member of the result
            }
        }
        refreshLevels(groupLevels);
        return groupLevels;
    }

    public int getLevelsCompleted() {
        Array<Level> all    = getLevels();
        int          result = 0;

        for (int i = 0; i < all.size; i++) {
            if (all.get(i).hasJarsAchieved()) {
                result++;
            }
        }

        return result;
    }

    /**
     * @return the result of deserializing local level info or null
     */
    public final Levels loadFromLocal() {
        Levels result;

        String dataString = readLevelFileContent();
        try {
            result = JsonManager.getObject(dataString, Levels.class);
        } catch (RuntimeException e) {
            MileLiaGame.reportError(e, true);
            return null;
        }

        return result;
    }

    /**
     * @return the result of deserializing remote string or null
     */

    public final Levels loadFromServer() {
        Levels result = null;

        String dataString = readServerContent();
        if (!StringUtils.isNullOrEmpty(dataString)) {
            try {
                result = JsonManager.getObject(dataString, Levels.class);
            } catch (Exception e) {
                MileLiaGame.reportError(e, true);
            }
        }

        return result;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Both sources are always read and the merged list goes through validateLevels. Only when both
     * are missing is an error message shown and null returned.
     */
    public final Array<Level> loadLevels() {
        Levels fromServer = loadFromServer();
        Levels fromLocal = loadFromLocal();

        Array<Level> mergedLevels = mergeLevels(fromServer, fromLocal);

        if (fromLocal == null && fromServer == null) {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("An_unexpected_error_occurred"));
            return null;
        } else {
            return validateLevels(mergedLevels);
        }
    }

    /**
     * Returns null on failure, which readServerContent passes on, so the server source is treated
     * as absent.
     */
    public final String toJsonString(LevelsStructure levels) {
        String result = null;
        try {
            result = JsonManager.getString(levels, false);
        } catch (Exception e) {
            Gdx.app.debug("README", "If you're falling over here in GWT, then we need to work out how to use StringUtils.getUTF8String.Probably best to serialise the levels 1 by 1 and build the string ourselves");
            MileLiaGame.reportError(e, false);
        }
        return result;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Server levels form the base, and local levels with an id above the last server id are
     * appended. For example, server ids 1 to 120 and local ids 1 to 125 add 121 to 125.
     */
    public final Array<Level> mergeLevels(Levels fromServer, Levels fromLocal) {
        Array<Level> mergedLevels;
        if (fromServer == null && fromLocal == null) {
            return null;//Serious error
        } else if (fromServer == null) {
            return fromLocal.getLevels();
        } else if (fromLocal == null) {
            return fromServer.getLevels();
        } else {//Add levels from local file that aren't on the server
            mergedLevels = fromServer.getLevels();
            int lastServerLevelId = mergedLevels.get(mergedLevels.size - 1).levelId;
            for (Level level : fromLocal.getLevels()) {
                if (level.levelId > lastServerLevelId) {
                    mergedLevels.add(level);
                }
            }
            return mergedLevels;
        }
    }

    /**
     * Ids must run 1, 2, 3 without gaps or the load throws. A level flagged with a load error is
     * reported and stops processing, keeping only the levels before it. Each kept level has its
     * difficulty scaled, is typed as GAME, numbered by its id, ranked and validated; then skipped
     * flags are set across the result.
     */
    public final Array<Level> validateLevels(Array<Level> levels) {
        Array<Level> levelCache   = new Array<>(true, 16);
        int       targetLevelId = 1;

        for (int i = 0; i < levels.size; i++) {
            Level level = levels.get(i);

            if (level.errorOccurred) {
                MileLiaGame.reportError(new RuntimeException("Failed to load levels correctly"), true);
                break;
            }

            level.initDifficulty();

            if (level.levelId != targetLevelId) {
                throw new RuntimeException("Level id does not match the expected level id. " + targetLevelId + " expected " + level.levelId + " actual.");
            } else {
                level.levelType = LevelStructure.LevelType.GAME;
                setLevelNumber(level);
                level.updateRank();
                level.validate();
                levelCache.add(level);
                targetLevelId++;
            }
        }

        updateSkipped(levelCache);
        return levelCache;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        levelCache = JsonManager.readToArray("levels", Level.class, jsonValue);
    }

    /**
     * When logging is enabled, or the JSON asset is missing, the dat asset is read. Content
     * starting with '{' is taken as plain JSON; anything else goes through Encoding.decode first.
     */
    public final String readLevelFileContent() {
        String dataString = null;

        FileHandle dataFile = null;
        if (!MileLiaGame.isLoggingEnabled()) {
            dataFile = Gdx.files.internal(MileLiaGame.getAssetPath() + levelJsonPath);
        }
        if (dataFile == null || !dataFile.exists()) {
            dataFile = Gdx.files.internal(MileLiaGame.getAssetPath() + levelFilePath);
        }

        try {
            byte[] data = dataFile.readBytes();

            if (data[0] == '{') {//Plain JSON content, otherwise the data is encoded
                dataString = StringUtils.toUtf8String(data);
            } else {
                dataString = StringUtils.toUtf8String(Encoding.decode(data));
            }
        } catch (UnsupportedEncodingException e) {
            MileLiaGame.reportError(e, true);
        }
        return dataString;
    }

    /**
     * Remote levels are re-serialized to JSON so they pass through the same parsing as local
     * content.
     */
    public final String readServerContent() {
        String dataString = null;

        if (MileLiaGame.isPlatformSupported()) {
            LevelsStructure serverLevels = null;
            if (RemoteSettingsManager.getSettings() != null) {
                serverLevels = RemoteSettingsManager.getSettings().levels;
            }

            if (serverLevels != null && serverLevels.levels != null && serverLevels.levels.size() > 100) {//Only accept server content with more than 100 levels
                dataString = toJsonString(serverLevels);
            }
        }

        return dataString;
    }

    /**
     * Marks as many levels without jars as skipped as the current user has skipped levels.
     *
     * @param levels levels to process
     */
    public final void updateSkipped(Array<Level> levels) {
        int skippedCount = MileLiaGame.getSocialCache().getCurrentUser().getSkippedLevelCount();
        for (int i = 0; i < levels.size; i++) {
            Level level = levels.get(i);
            level.skipped = false;
            if (!level.hasJarsAchieved() && skippedCount > 0){
                level.skipped = true;
                skippedCount--;
            }
        }
    }

    /**
     * Skipped flags are updated first because computeUnlocked reads the predecessor's skipped
     * flag. Returns true if any level's unlocked state changed.
     */
    public boolean refreshLevels(Array<Level> levels) {
        updateSkipped(levels);
        boolean result = false;
        for (int i = 0; i < levels.size; i++) {
            Level level = levels.get(i);
            boolean oldState = level.unlocked;
            level.refreshUnlocked();
            result |= oldState != level.unlocked;
        }
        return result;
    }

    /**
     * Refreshes the levels of the group (all levels if the group is {@link LevelStructure.LevelTypeGroup#ALL})
     * via {@link #refreshLevels(Array)}.
     * @param group the level group to process (supports LevelTypeGroup.ALL)
     * @return whether the unlocked state of any level changed
     */
    public boolean selectLevelTypeGroup(LevelStructure.LevelTypeGroup group) {
        return refreshLevels(getLevelsForGroup(group));
    }

    @Override
    public void write(Json json) {
        // Writes the cache under the same "levels" key that read expects.
        json.writeValue("levels", levelCache, Array.class, Level.class);
    }
}
