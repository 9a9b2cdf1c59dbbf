/*
 * Represents one playable level on top of its stored structure, adding runtime state: unlock
 * status, skip flag, links to neighbouring levels and the player's rank. Star thresholds come from
 * the language-specific target scores and drive both jar counts and unlocking. The current user's
 * progress is read from the social cache by level id. finishLevel writes it back, syncs, refreshes
 * the next level's unlock state and recomputes the rank. initDifficulty scales the level for the
 * current language, and validate enforces the structural rules a level must satisfy.
 */
package com.brarito.levels;

import com.brarito.milelia.MileLiaGame;

import app.device.PreferenceSettings;

import app.util.Rounding;

import util.StringUtils;

import generalUtils.IntString;

import analytics.AnalyticsTracker;

import json.objects.request.SyncRequest;
import json.objects.storage.User;
import json.objects.storage.UserLevel;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure;

import language.LanguageUtils;

public class Level extends LevelStructure
{
    public boolean			        unlocked;
    /**
     * Set by scaleDifficulty so the scale factor is applied only once; later calls return without
     * changing anything.
     */
    public boolean			        difficultyApplied;
    public LevelStructure.LevelType	levelType   = LevelStructure.LevelType.UNKNOWN;
    /**
     * Neighbours within the group last built by Levels.linkToPrevious; previousLevel drives
     * computeUnlocked and nextLevel is refreshed after a result is saved.
     */
    public Level   		        nextLevel;
    public Level 			        previousLevel;
    /**
     * 1-based position among users for this level; Integer.MAX_VALUE means unranked.
     */
    public IntString 		        rank        = new IntString(0);
    /**
     * Set by Levels.updateSkipped; a skipped predecessor unlocks this level even without jars.
     */
    public boolean                  skipped     = false;

    public boolean meetsOneStar(int score) {
        return score >= getOneStarScore();
    }

    public boolean meetsThreeStar(int score) {
        return score >= getThreeStarScore();
    }

    public boolean meetsTwoStar(int score) {
        return score >= getTwoStarScore();
    }

    /**
     * Rank is 1 plus the number of social-cache users with a completed entry for this level and a
     * strictly higher high score. For example, own score 500 against others at 700 complete, 300
     * complete and 900 incomplete gives rank 2; ties do not push the rank down.
     */
    public void updateRank() {
        if (MileLiaGame.getSocialCache().isMultiUser() &&
            getUserLevel().highScore > 0 &&
            getUserLevel().complete) {//If the highscore changes rank order may change

            int thisScore = getUserLevel().highScore;
            rank.value = 1;
            for (User user : MileLiaGame.getSocialCache().getUsers().values()) {
                if (user.getLevels() != null && user.getLevels().get(Integer.toString(levelId)) != null) {
                    UserLevel level = user.getLevels().get(Integer.toString(levelId));
                    if (level != null) {
                        if (level.highScore > thisScore &&
                            level.complete) {
                            rank.value++;
                        }
                    }
                }
            }
        } else {
            rank.value = Integer.MAX_VALUE; //Reset to unranked score
        }
    }

    /**
     * Only the length is checked: each drop-rate array must hold exactly 7 entries or validation
     * fails.
     */
    public final void checkDropRates(float[] array) {
        if (array.length != 7) {
            throw new RuntimeException("Water drop rate array is the wrong length");
        }
    }

    public int getTotalTargetHits() {
        int result = 0;
        for (BlockSettings bubbleLevelSetting : blockSettings) {
            result += bubbleLevelSetting.targetHits;
        }
        return result;
    }

    public int getTargetBubbleCount() {
        int result = 0;
        for (BlockSettings bubbleLevelSetting : blockSettings) {
            if (bubbleLevelSetting.bubbleType.isTarget()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Checks from the highest threshold down so the best tier wins; with targets 100, 200, 300 a
     * score of 250 gives 2 and a score of 99 gives 0.
     */
    public int getStars(int score) {
        int result = 0;

        if (meetsThreeStar(score)) {
            result = 3;
        } else if (meetsTwoStar(score)) {
            result = 2;
        } else if (meetsOneStar(score)) {
            result = 1;
        }

        return result;
    }

    public int getOneStarScore() {
        return currentTargetScores()[0];
    }

    public int getThreeStarScore() {
        return currentTargetScores()[2];
    }

    /**
     * Users without split levels see every level in one ALL group, whatever this level's own group
     * is.
     */
    public LevelTypeGroup getEffectiveTypeGroup() {
        if (!MileLiaGame.getSocialCache().getCurrentUser().hasSplitLevels()) {
            return LevelTypeGroup.ALL;
        }
        return getLevelTypeGroup();
    }

    public IntString getRank() {
        return rank;
    }

    public int getTwoStarScore() {
        return currentTargetScores()[1];
    }

    /**
     * Returns scores for one, two and three stars (array index 0,1,2 respectively)
     */
    public final int[] currentTargetScores() {
        // Targets are stored per language, so the thresholds follow the current language
        // preference.
        return getTargetScores(PreferenceSettings.getLanguage());
    }

    public int getJarsAchieved() {
        return getUserLevel().jarsAchieved;
    }

    /**
     * Looks up the current user's progress using the level id as a string key. When there is no
     * entry, a fresh unsaved record carrying this id is returned, so callers always get an object.
     */
    public UserLevel getUserLevel() {
        UserLevel result = MileLiaGame.getSocialCache().getCurrentUser().getLevels().get(Integer.toString(levelId));
        if (result == null) {
            result = new UserLevel();
            result.levelId = levelId;
        } else if (result.complete && result.jarsAchieved == 0) {//Derive the jars from the high score when none are recorded
            // A completed record with high score 250 and targets 100, 200, 300 reports 2 jars; the
            // derived value is written into the returned record.
            result.jarsAchieved = getStars(result.highScore);
        }

        return result;
    }

    public boolean hasJarsAchieved() {
        return getJarsAchieved() > 0;
    }

    /**
     * Must run after loading has finished, because the unlock rule depends on neighbouring levels
     * that may not be populated yet.
     */
    public boolean refreshUnlocked() {
        if (MileLiaGame.getLevels().isLoading()) {
            throw new RuntimeException("This should not be called while levels are being loaded as the level array is not yet fully populated");
        }
        if (levelId <= 1) {//The first level is always unlocked
            unlocked = true;
        } else {
            unlocked = computeUnlocked();
        }
        return unlocked;
    }

    /**
     * Localises the target word, then scales difficulty by the level's own difficulty string when
     * present, or else by the language manager's scale for the level's group.
     */
    public void initDifficulty() {
        if (!StringUtils.isNullOrEmpty(targetWord)) {
            localTargetWord = LanguageUtils.localise(targetWord);
        }

        if (!StringUtils.isNullOrEmpty(getDifficulty())) {
            scaleDifficulty(LanguageUtils.toFloat(getDifficulty()));
        } else {//Fall back to the difficulty of the level's group
            scaleDifficulty(MileLiaGame.getLanguageManager().getDifficultyScale(getLevelTypeGroup()));
        }
    }

    @Override
    public void setTargetScores(int one, int two, int three) {
        currentTargetScores()[0] = one;
        currentTargetScores()[1] = two;
        currentTargetScores()[2] = three;
    }

    /**
     * Only a completed run can raise the high score (recording the language it was set in) and the
     * jar count, which never decreases; completion stays set once reached. totalScore is replaced
     * by the caller's running total, and attempts are counted only outside test mode. The record
     * is stored on the current user and synced before the next level's unlock state is refreshed,
     * since that refresh reads this level's stored jars through previousLevel.
     */
    public void saveResult(int score, boolean completed, int totalLevelScore, boolean testLevelMode) {
        UserLevel userLevel = getUserLevel();
        if (completed) {
            if (score > getUserLevel().highScore) {
                userLevel.language = PreferenceSettings.getLanguage();
                userLevel.highScore = score;
            }
            userLevel.jarsAchieved = Math.max(getStars(score), userLevel.jarsAchieved);
        }
        userLevel.complete = completed || userLevel.complete;
        userLevel.totalScore = totalLevelScore;
        if (!testLevelMode) {//Only manage stats in real mode
            userLevel.attempts++;
        }
        MileLiaGame.getSocialCache().getCurrentUser().updateLevel(userLevel);
        MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);
        if (nextLevel != null) {//Refresh whether the next level is unlocked
            nextLevel.refreshUnlocked();
        }
    }

    /**
     * A level opens when it has no predecessor, when the predecessor has earned a jar or was
     * skipped, or when this level already has some accumulated score.
     */
    public boolean computeUnlocked() {
        return (previousLevel == null ||
                previousLevel.hasJarsAchieved() ||
                previousLevel.skipped ||
                getUserLevel().totalScore > 0);
    }

    public void scaleDifficulty(float scaleFactor) {
        if (difficultyApplied) return;

        // A factor above 1 lengthens time, lengthens the interval between letter drops, allows
        // more words or slows wasp additions, depending on how the level ends; any other game-over
        // type is rejected.
        switch (gameOverType) {
            case TIME:
                // Rounded to a multiple of 5 and never below 30 seconds; for example 20 seconds
                // scaled by 1.2 gives 24, which stays under 30 after rounding, so 30 is used.
                timeInSeconds = Math.max(30, Rounding.roundToMultiple(timeInSeconds * scaleFactor, 5));
                break;
            case LETTERS:
                // Milliseconds between drops; the cast truncates, so 1001 scaled by 0.5 becomes
                // 500.
                level1DropFrequencyMs = (int) (level1DropFrequencyMs * scaleFactor);
                break;
            case WORDS:
                // 5 words scaled by 0.5 gives 2.5, which is truncated to 2 and then raised to the
                // minimum of 4.
                maxWords = (int) (maxWords * scaleFactor);
                maxWords = Math.max(4, maxWords); //Ensure we don't go too low
                break;
           case WASP_ASSAULT:
               // Divided rather than multiplied, so a factor of 2 halves the wasp add rate.
               waspAddRate = waspAddRate / scaleFactor;
               break;
            default:
                throw new RuntimeException("No difficulty adjustment implemented for " + gameOverType);
        }

        difficultyApplied = true;
    }

    /**
     * Ids below 1 are never saved. The score is added to the stored running total before saving,
     * and the rank is recomputed afterwards because it reads the newly saved high score.
     */
    public void finishLevel(int score, boolean finished, boolean isTest) {
        if (levelId < 1) return; //no saving levels without a valid id
        if (finished) {
            AnalyticsTracker.levelCompleted(levelId);
        }
        int totalScore = getUserLevel().totalScore + score;
        saveResult(score, finished, totalScore, isTest);//Save level and update current rank
        updateRank();
    }

    public void validate() {
        // Only GAME levels need valid ids and target scores; every level needs completion and
        // game-over criteria and 7-entry drop-rate arrays.
        String errorInfo = " Error Level: " + Integer.toString(levelId);

        //Ensure target scores are >= 100
        if (levelType == LevelType.GAME) {
            if (levelId < 1) {
                throw new RuntimeException("All level IDs must be >= 1");
            }
            if (currentTargetScores() == null || currentTargetScores().length != 3) {
                throw new RuntimeException("All levels must have 3 target scores." + errorInfo);
            }
            // Thresholds must start at 100 and strictly increase: 100, 150, 200 passes while 100,
            // 100, 200 fails.
            if (currentTargetScores()[0] < 100 || currentTargetScores()[1] <= currentTargetScores()[0] || currentTargetScores()[2] <= currentTargetScores()[1]) {
                throw new RuntimeException("All levels must have 3 target scores with 0 being the smallest and 2 being the largest" + errorInfo);
            }
        }

        //For every level type, must complete criteria (no default states)
        if (completionType == CompletionType.NONE) {
            throw new RuntimeException("All levels must have completion criteria" + errorInfo);
        }

        //For every level type, must have gameover criteria (no default states)
        if (gameOverType == GameOverType.NONE) {
            throw new RuntimeException("All levels must have a game over criteria." + errorInfo);
        }

        //For target levels we must have a target word that is at least 2 characters
        if (completionType == CompletionType.TARGET_WORD && (targetWord == null || targetWord.length() < 2)) {
            throw new RuntimeException("All TARGET_WORD level types must have a target word." + errorInfo);
        }

        //For all levels we must check the drop rates are correct
        checkDropRates(waterDropRate);
        checkDropRates(iceDropRate);
        checkDropRates(diamondDropRate);
    }
}
