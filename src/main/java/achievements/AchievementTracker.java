/*
 * Works out which achievements a finished or ongoing word-grid game earned, and records them.
 * collect clears the shared static list, sets the tracking flag and then runs the award passes:
 * word lengths, power-ups, named words, level milestones and multiplayer rating. Each pass ends in
 * unlockAchievement or incrementAchievement, which update the player and append to allAchievements
 * only for achievements newly achieved by this call. When the player reports updates and the round
 * has ended, collect syncs the social cache before it returns the list.
 */
package achievements;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.games.MultiplayerGameType;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.CreatedWordList;
import com.brarito.milelia.MileLiaGame;

import app.device.PreferenceSettings;
import app.job.Job;

import java.util.HashSet;

import json.objects.request.SyncRequest;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.LevelStructure;

public class AchievementTracker {

    /**
     * Reused across games. unlockAchievement and incrementAchievement add to it, so collect must
     * have run at least once first. A caller keeping the returned array sees it change on the next
     * collect.
     */
    public static Array<Achievement> allAchievements;

    // whether the achievements are tracked for our own player
    public static boolean tracking;


    /**
     * Turns an absolute target into an increment: with stored progress 40 and a target of 55, diff
     * is 15 and only 15 is added. A target at or below the stored progress does nothing, so
     * progress never goes down.
     */
    public static void addProgress(String achievementKey, int progressToAdd){
        int diff = progressToAdd - MileLiaGame.getSocialCache().getPlayer().getAchievementProgress(achievementKey);
        if(diff > 0){
            incrementAchievement(achievementKey, diff);
        }
    }


    /** Collects the achievements earned in the given game */
    public static Array<Achievement> collect(LetterGridControl gridControl, boolean forPlayer){
        // setup our results object
        if(allAchievements == null){
            // An ordered Array with a starting capacity of 16, created on the first call only.
            allAchievements = new Array(true, 16);
        }
        // Cleared on every call, so the list holds only what this game produced.
        allAchievements.clear();
        // Set before any award call, because unlockAchievement reads it to decide whether to
        // report to game services.
        tracking = forPlayer;


        /* ---------- Collect achievements Based on what just happened ---------- */

        // check the words for length bonuses
        awardWordLengths(gridControl.getCreatedWords());

        // check our achievements for special attacks
        awardBubbleTypes(gridControl.getPowerupsEarned());

        // not for time trial
        if (gridControl.getLevel().completionType != CompletionType.TIME_TRIAL) {
            // Named words are skipped for time-trial levels.
            awardWordNames(gridControl.getCreatedWords());
        }

        // check for Level Milestones
        if(forPlayer && !gridControl.isMultiplayerReady()){
            // Milestones run only for our own player, and not when the grid reports it is ready
            // for multiplayer.
            awardLevelMilestones(gridControl);
        }

        // and for multiplayer games, track the rating progress
        if(gridControl.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER){
            // Rating stats always read the rating of the QUICK_RAINING game type, keyed by its
            // name in the current language.
            awardRatingStats(gridControl, MultiplayerGameType.QUICK_RAINING.localizedKey(PreferenceSettings.getLanguage()));
        }


        // -------------------------------------------------------

        // if the player was updated, immediately update the server
        if(MileLiaGame.getSocialCache().getPlayer().isUpdated() && gridControl.isRoundEnded()){
            // Syncs only when the player has pending updates and the round has ended; a mid-round
            // collect leaves the changes in the cache.
            MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.NONE);
        }

        // -------------------------------------------------------

        // return the list of achievements which were earned
        return allAchievements;
    }


    /**
     * Each distinct power-up type from the set is checked once, however many times it was earned.
     */
    public static void awardBubbleTypes(HashSet<BubbleType> powerupTypes){
        for(BubbleType type : powerupTypes){
            awardBubbleType(type);
        }
    }


    /**
     * Every listed type unlocks its own single achievement. The horizontal and vertical variants
     * of BOMB_8 and of plain bombs share a key, and any type not listed here unlocks nothing.
     */
    public static void awardBubbleType(BubbleType powerupType){
        switch (powerupType) {
            case BOMB_8: {
                unlockAchievement("CgkIm4zPtqEDEAIQFQ");
                break;
            }
            case BOMB_8_HORIZ_VERT: {
                unlockAchievement("CgkIm4zPtqEDEAIQGQ");
                break;
            }
            case BOMB_8_HORIZ:
            case BOMB_HORIZ: {
                unlockAchievement("CgkIm4zPtqEDEAIQFg");
                break;
            }
            case BOMB_8_VERT:
            case BOMB_VERT: {
                unlockAchievement("CgkIm4zPtqEDEAIQFw");
                break;
            }
            case BOMB_HORIZ_VERT: {
                unlockAchievement("CgkIm4zPtqEDEAIQGA");
                break;
            }
            case RED_TO_BOMB: {
                unlockAchievement("CgkIm4zPtqEDEAIQGw");
                break;
            }
            case BOMB_4: {
                unlockAchievement("CgkIm4zPtqEDEAIQFA");
                break;
            }
            case EXPLODE_RED: {
                unlockAchievement("CgkIm4zPtqEDEAIQGg");
                break;
            }
            case BOMB_LINES: {
                unlockAchievement("CgkIm4zPtqEDEAIQHA");
                break;
            }
            case BOMB_RED_LINES: {
                unlockAchievement("CgkIm4zPtqEDEAIQHQ");
                break;
            }
            case BOMB_NUKE: {
                unlockAchievement("CgkIm4zPtqEDEAIQHg");
                break;
            }
        }
    }



    /**
     * Level milestones need a completed GAME level whose number is an exact multiple of 10 from 10
     * to 180; level 25 or 190 unlocks nothing.
     */
    public static void awardLevelMilestones(LetterGridControl gridControl){
        // level milestones are only awarded for completed game levels
        if(gridControl.isLevelComplete(true)){
            if(gridControl.getLevel().levelType == LevelStructure.LevelType.GAME){
                if(gridControl.getLevel().levelNumber.value == 10){
                    unlockAchievement("CgkIm4zPtqEDEAIQIg");

                } else if(gridControl.getLevel().levelNumber.value == 20){
                    unlockAchievement("CgkIm4zPtqEDEAIQLA");

                } else if(gridControl.getLevel().levelNumber.value == 30){
                    unlockAchievement("CgkIm4zPtqEDEAIQLQ");

                } else if(gridControl.getLevel().levelNumber.value == 40){
                    unlockAchievement("CgkIm4zPtqEDEAIQLg");

                } else if(gridControl.getLevel().levelNumber.value == 50){
                    unlockAchievement("CgkIm4zPtqEDEAIQKQ");

                } else if(gridControl.getLevel().levelNumber.value == 60){
                    unlockAchievement("CgkIm4zPtqEDEAIQMA");

                } else if(gridControl.getLevel().levelNumber.value == 70){
                    unlockAchievement("CgkIm4zPtqEDEAIQMQ");

                } else if(gridControl.getLevel().levelNumber.value == 80){
                    unlockAchievement("CgkIm4zPtqEDEAIQNQ");

                } else if(gridControl.getLevel().levelNumber.value == 90){
                    unlockAchievement("CgkIm4zPtqEDEAIQNg");

                } else if(gridControl.getLevel().levelNumber.value == 100){
                    unlockAchievement("CgkIm4zPtqEDEAIQNw");

                } else if(gridControl.getLevel().levelNumber.value == 110){
                    unlockAchievement("CgkIm4zPtqEDEAIQOA");

                } else if(gridControl.getLevel().levelNumber.value == 120){
                    unlockAchievement("CgkIm4zPtqEDEAIQSg");

                } else if(gridControl.getLevel().levelNumber.value == 130){
                    unlockAchievement("CgkIm4zPtqEDEAIQTg");

                } else if(gridControl.getLevel().levelNumber.value == 140){
                    unlockAchievement("CgkIm4zPtqEDEAIQWQ");

                } else if(gridControl.getLevel().levelNumber.value == 150){
                    unlockAchievement("CgkIm4zPtqEDEAIQWg");

                } else if(gridControl.getLevel().levelNumber.value == 160){
                    unlockAchievement("CgkIm4zPtqEDEAIQWw");

                } else if(gridControl.getLevel().levelNumber.value == 170){
                    unlockAchievement("CgkIm4zPtqEDEAIQXA");

                } else if(gridControl.getLevel().levelNumber.value == 180){
                    unlockAchievement("CgkIm4zPtqEDEAIQXQ");

                }

            }
        }

        // For QUICK levels that were not suspended, one game adds 1 to each of three counters
        // chosen by the game-over type. The counters differ in their goals, so one game moves all
        // three tiers together.
        if(gridControl.getLevel().levelType == LevelStructure.LevelType.QUICK){
            if(!gridControl.isGameSuspended()) {
                // A game-over type not handled here adds nothing.
                switch (gridControl.getLevel().gameOverType) {
                    case WORDS: {
                        incrementAchievement("CgkIm4zPtqEDEAIQIQ", 1);
                        incrementAchievement("CgkIm4zPtqEDEAIQKA", 1);
                        incrementAchievement("CgkIm4zPtqEDEAIQLw", 1);
                        break;
                    }
                    case LETTERS: {
                        incrementAchievement("CgkIm4zPtqEDEAIQHw", 1);
                        incrementAchievement("CgkIm4zPtqEDEAIQJA", 1);
                        incrementAchievement("CgkIm4zPtqEDEAIQJQ", 1);
                        break;
                    }
                    case TIME: {
                        // Time-limited games feed a separate set of three counters when the level
                        // is a time trial.
                        if (gridControl.getLevel().completionType == CompletionType.TIME_TRIAL) {
                            incrementAchievement("CgkIm4zPtqEDEAIQSw", 1);
                            incrementAchievement("CgkIm4zPtqEDEAIQTA", 1);
                            incrementAchievement("CgkIm4zPtqEDEAIQTQ", 1);

                        } else {
                            incrementAchievement("CgkIm4zPtqEDEAIQIA", 1);
                            incrementAchievement("CgkIm4zPtqEDEAIQJg", 1);
                            incrementAchievement("CgkIm4zPtqEDEAIQJw", 1);
                        }
                        break;
                    }
                }
            }

        }
        else if(gridControl.getLevel().levelType == LevelStructure.LevelType.MULTIPLAYER){
            // A multiplayer game that was not suspended adds 1 to its own three counters, whatever
            // its game-over type.
            if(!gridControl.isGameSuspended()) {
                incrementAchievement("CgkIm4zPtqEDEAIQIw", 1);
                incrementAchievement("CgkIm4zPtqEDEAIQKg", 1);
                incrementAchievement("CgkIm4zPtqEDEAIQKw", 1);
            }
        }

    }


    /**
     * Compares the word, ignoring case, against the localized animal and colour names numbered 1
     * to 8, and returns true on the first match.
     */
    public static boolean isAchievementWord(String str){
        // colour and animal words
        for(int i = 1; i <= 8; i++){
            boolean isAnimal = str.equalsIgnoreCase(MileLiaGame.getString("Animal_Name_" + i));
            boolean isColour = str.equalsIgnoreCase(MileLiaGame.getString("Colour_Name_" + i));
            if(isColour || isAnimal){
                return true;
            }
        }
        return false;
    }


    /** award a couple of achievements based on what colours or animals we've made */
    public static void awardWordNames(CreatedWordList wordHistory) {

        // Animals
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_1"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQOg");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_2"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQOw");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_3"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQPA");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_4"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQPQ");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_5"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQPg");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_6"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQPw");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_7"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQQA");
        }
        if(wordHistory.contains(MileLiaGame.getString("Animal_Name_8"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQQQ");
        }
        // Colours
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_1"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQQg");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_2"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQQw");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_3"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQRA");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_4"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQRQ");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_5"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQRg");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_6"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQRw");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_7"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQSA");
        }
        if(wordHistory.contains(MileLiaGame.getString("Colour_Name_8"))) {
            unlockAchievement("CgkIm4zPtqEDEAIQQQ");
        }
    }


    // check the rating and win streak achievements
    public static void awardRatingStats(LetterGridControl gridControl, String gameTypeKey){

        // Rating progress is set from the current rating score. For example, a score of 1234.7
        // gives 1234 for the first two keys, 617 for the key at half the score and 123 for each
        // key at a tenth. Because addProgress adds only the positive difference, a falling rating
        // leaves progress where it was.
        float points = MileLiaGame.getSocialCache().getPlayer().getGameTypeRatingScore(gameTypeKey);
        addProgress("CgkIm4zPtqEDEAIQYA", (int)points);
        addProgress("CgkIm4zPtqEDEAIQYQ", (int)points);
        addProgress("CgkIm4zPtqEDEAIQYg", (int)(points * 0.5f));


        addProgress("CgkIm4zPtqEDEAIQZg", (int)(points * 0.1f));
        addProgress("CgkIm4zPtqEDEAIQZw", (int)(points * 0.1f));
        addProgress("CgkIm4zPtqEDEAIQaA", (int)(points * 0.1f));


        // Win-streak progress follows the current streak in the same way, so a broken streak keeps
        // the best value already stored.
        int winStreak = MileLiaGame.getSocialCache().getPlayer().getWinStreak(gameTypeKey);
        addProgress("CgkIm4zPtqEDEAIQYw", winStreak);
        addProgress("CgkIm4zPtqEDEAIQZA", winStreak);
        addProgress("CgkIm4zPtqEDEAIQZQ", winStreak);
    }

    // check the Word Length achievements
    public static void awardWordLengths(CreatedWordList wordHistory){
        // Only single-word labels count, since indexOf returns -1 when no space is present, and
        // entries that report themselves cached are skipped.
        for(Job histWord : wordHistory.values()){
            // 1-word entries only
            if(histWord.getLabel().indexOf(' ') <=-1 && !histWord.isCached()){
                awardWordLength(histWord.getLabel());
            }
        }
    }

    public static void awardWordLength(String word) {
        // Lengths 5 to 15 each unlock one achievement; shorter or longer words unlock nothing.
        switch(word.length()){
            case 15: {
                unlockAchievement("CgkIm4zPtqEDEAIQNA");
                break;
            }
            case 14: {
                unlockAchievement("CgkIm4zPtqEDEAIQMw");
                break;
            }
            case 13: {
                unlockAchievement("CgkIm4zPtqEDEAIQMg");
                break;
            }
            case 12: {
                unlockAchievement("CgkIm4zPtqEDEAIQCQ");
                break;
            }
            case 11: {
                unlockAchievement("CgkIm4zPtqEDEAIQCA");
                break;
            }
            case 10: {
                unlockAchievement("CgkIm4zPtqEDEAIQBw");
                break;
            }
            case 9: {
                unlockAchievement("CgkIm4zPtqEDEAIQBg");
                break;
            }
            case 8: {
                unlockAchievement("CgkIm4zPtqEDEAIQBQ");
                break;
            }
            case 7: {
                unlockAchievement("CgkIm4zPtqEDEAIQBA");
                break;
            }
            case 6: {
                unlockAchievement("CgkIm4zPtqEDEAIQAw");
                break;
            }
            case 5: {
                unlockAchievement("CgkIm4zPtqEDEAIQAQ");
                break;
            }
        }
    }



    /** Increments by specified amount, listing the Achievement if this completed its Goal */
    public static void incrementAchievement(String achievementKey, int amount){
        // The achievement is looked up before incrementing so that its goal status can be compared
        // before and after the step.
        Achievement achievement = MileLiaGame.getAchievementManager().findAchievement(achievementKey);

        // remember whether the Goal was already met
        boolean wasComplete = false;
        if(achievement != null){
            // Reads progress before the increment. For example, with goal 10 and progress 9,
            // wasComplete is false; adding 1 brings progress to 10 and the achievement is listed.
            // A later increment finds 10 >= 10 already and does not list it again.
            wasComplete = MileLiaGame.getSocialCache().getPlayer().getAchievementProgress(achievementKey) >= achievement.getGoal();
        }

        {
            // Unlike unlockAchievement, this reaches game services even when tracking is false.
            MileLiaGame.getSocialCache().getPlayer().incrementAchievement(achievementKey, amount);

            // and tell the Google Achievements monitor
            MileLiaGame.getGameServices().incrementAchievement(achievementKey, amount);

            // don't signal the achievement again if had already Completed it
            if(!wasComplete && achievement != null){
                // the goal has just been met, so add it to the list
                if(achievement != null && MileLiaGame.getSocialCache().getPlayer().getAchievementProgress(achievementKey) >= achievement.getGoal()){
                    // Only known achievements that crossed their goal in this call are added to
                    // the list.
                    allAchievements.add(achievement);
                }
            }
        }

    }

    /** Unlocks the requested Achievement, listing it if it had not been achieved before */
    public static void unlockAchievement(String achievementKey){
        // first check if we've ever unlocked this... if we haven't, then we need to make sure we signal it
        if(!MileLiaGame.getSocialCache().getPlayer().isAchieved(achievementKey)){
            // if we can find it in the Masterlist, then add it to Our Achievements
            Achievement achievement = MileLiaGame.getAchievementManager().findAchievement(achievementKey);
            // An unknown key, or one already achieved, is still sent to the player below, but it
            // is not listed or published.
            if(achievement != null){
                // The achieved check above runs before the player unlock further down; in the
                // other order, every key would read as already achieved and nothing would ever be
                // listed.
                allAchievements.add(achievement);

                // pass to the EventManager
                MileLiaGame.getEventManager().publishAchievement(achievement.getTitle());
            }
        }


        // and tell the server
        MileLiaGame.getSocialCache().getPlayer().unlockAchievement(achievementKey);
        // Game services are told only while tracking is set for our own player; the player record
        // is updated either way.
        if(tracking){
            // and tell the Google Achievements monitor
            MileLiaGame.getGameServices().unlockAchievement(achievementKey);
        }

    }


}
