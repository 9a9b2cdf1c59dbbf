/*
 * Checks the game's rules on a game built by the desktop launcher and run headlessly: word
 * normalization and blank-tolerant lookup, shipped level data and difficulty scaling, achievement
 * awards, life regeneration, effect pooling and coin awards. One game is started before all tests
 * and stopped after them, so every test shares its screens and saved player data. Game state is
 * read through HeadlessGame.call and changed through HeadlessGame.run. Saved data survives between
 * runs, so several tests first remove what they are about to assert on.
 */
package com.brarito.letterGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.brarito.levels.Level;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.screens.MainMenuScreen;

import achievements.AchievementTracker;
import app.assets.Lives;
import app.effect.Entity;
import app.effect.EntityPool;
import app.level.letters.WordListManager;
import dictionary.WordDictionary;
import game.coins.CoinManager;
import json.objects.storage.User;
import json.objects.storage.level.GameOverType;
import testsupport.HeadlessGame;

/** Issue 5: the game's word, level, achievement, lives and coin rules, on the game as the launcher builds it. */
public class GameLogicTest {
    /**
     * Key of the achievement that a five-letter word unlocks, as the assertions after
     * awardWordLength show.
     */
    private static final String FIVE_LETTER_WORD = "CgkIm4zPtqEDEAIQAQ";
    private static MileLiaGame game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        // Tests start only once the main menu is showing; the assertion fails if that takes more
        // than 60000 ms.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
    }

    @AfterClass
    public static void stopTheGame() {
        HeadlessGame.stop();
    }

    @Test
    public void wordsOutsideTwoToFifteenLettersAreNotLookedUpAndUnknownWordsAreKeptOnlyOnRequest() throws Exception {
        WordListManager words = HeadlessGame.call(MileLiaGame::getAlphabet);
        // "A" has one letter, under the two-letter minimum, so normalizeWord returns null instead
        // of a lookup result.
        assertNull(HeadlessGame.call(() -> words.normalizeWord("A", false)));
        // With true as the second argument, a non-word comes back upper-cased with its blank
        // turned into X: "ZZ Q" gives "ZZXQ".
        assertEquals("unknown words keep their letters, blanks as X, when asked to replace", "ZZXQ",
                HeadlessGame.call(() -> words.normalizeWord("ZZ Q", true)));
    }

    @Test
    public void aBlankMatchesAnyLetterInTheDictionaryAndInTheTargetMatcher() {
        char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        HashMap<Character, Byte> index = new HashMap<>();
        // Maps A to 0 through Z to 25; a byte index is enough for 26 letters.
        for (byte i = 0; i < letters.length; i++) index.put(letters[i], i);
        // wordCount of 2 shows that neither the "#comment" line nor the one-letter "x" is counted
        // as a word.
        WordDictionary dictionary = new WordDictionary("cat\n#comment\ndog\nx\n".getBytes(), letters, index);

        assertEquals(2, dictionary.wordCount);
        // Lookup accepts lower case, and a blank stands for any letter: "c t" finds CAT and "  g"
        // finds DOG. "c g" and "ca" match no listed word.
        assertEquals("CAT", dictionary.lookup("c t"));
        assertEquals("DOG", dictionary.lookup("  g"));
        assertNull(dictionary.lookup("c g"));
        assertNull(dictionary.lookup("ca"));
        // Blanks also match here, but length must agree, so "C T" fails against CATS.
        assertEquals("CAT", WordListManager.matchWord("C T", "CAT"));
        assertNull(WordListManager.matchWord("C T", "CATS"));
    }

    @Test
    public void theShippedLevelsLoadInOrderWithDefaultsAndDifficultyScaling() throws Exception {
        // These values come from the shipped level files, so editing level data changes what this
        // test expects.
        Array<Level> levels = HeadlessGame.call(() -> MileLiaGame.getLevels().getLevels());
        Level first = levels.get(0);
        assertEquals(1, first.levelId);
        assertEquals(12, first.maxWords);
        assertEquals(3, first.minWordLength);
        assertEquals(1500, levels.get(1).level1DropFrequencyMs);
        assertEquals(10, levels.get(1).wordsPerLevel);

        Level words = new Level();
        words.gameOverType = GameOverType.WORDS;
        words.maxWords = 12;
        // 12 × 0.1 is 1.2, yet 4 is expected, so scaling a word-limited level does more than
        // multiply.
        words.scaleDifficulty(0.1f);
        assertEquals(4, words.maxWords);
        Level timed = new Level();
        timed.gameOverType = GameOverType.TIME;
        timed.timeInSeconds = 100;
        // 100 × 1.12 would be 112; the expected 110 pins how the scaled time is rounded or
        // limited.
        timed.scaleDifficulty(1.12f);
        assertEquals(110, timed.timeInSeconds);
    }

    @Test
    public void aFiveLetterWordUnlocksItsAchievementOnce() throws Exception {
        HeadlessGame.run(() -> {
            // The saved player may already hold this achievement, which would block the award
            // below.
            MileLiaGame.getSocialCache().getPlayer().getAchievements().remove(FIVE_LETTER_WORD); // saved by an earlier run
            // A fresh list, so the size checked below counts only this test's awards.
            AchievementTracker.allAchievements = new Array<>();
            AchievementTracker.awardWordLength("FOUR");
            AchievementTracker.awardWordLength("HELLO");
            // The second HELLO must not add the same achievement again, which is why size is 1.
            AchievementTracker.awardWordLength("HELLO");
        });
        assertEquals(1, AchievementTracker.allAchievements.size);
        assertEquals(FIVE_LETTER_WORD, AchievementTracker.allAchievements.get(0).getKey());
        assertTrue(HeadlessGame.call(() -> MileLiaGame.getSocialCache().getPlayer().isAchieved(FIVE_LETTER_WORD)));
    }

    @Test
    public void aLifeComesBackAfterThirtyMinutesAndNotBefore() throws Exception {
        // This is the saved object regenLives reads, so the setters below change its input.
        User user = HeadlessGame.call(() -> MileLiaGame.getSocialCache().getUserData());
        long now = TimeUtils.millis();
        HeadlessGame.run(() -> {
            user.setLives(3);
            // 29 minutes is short of the 30-minute period, so lives stay at 3.
            user.setLastUsedLifeTime(now - 29 * 60000L);
        });
        assertEquals(3, (int) HeadlessGame.call(Lives::regenLives));
        // 61 minutes covers two periods, so lives go from 3 to 5. The last-used time moves forward
        // by exactly 60 minutes, which keeps the spare minute toward the next life.
        HeadlessGame.run(() -> user.setLastUsedLifeTime(now - 61 * 60000L));
        assertEquals(5, (int) HeadlessGame.call(Lives::regenLives));
        assertEquals(now - 61 * 60000L + 60 * 60000L, user.getLastUsedLifeTime());
        // 300 minutes would be ten periods, but lives stop at 5.
        HeadlessGame.run(() -> user.setLastUsedLifeTime(now - 300 * 60000L));
        assertEquals("never above the maximum", 5, (int) HeadlessGame.call(Lives::regenLives));
        HeadlessGame.run(() -> {
            user.setLives(2);
            // With 2 lives used 45 minutes ago, one period passes, lives become 3 and the
            // last-used time becomes now − 15 min. The next life is then due at now + 15 min;
            // nextRegenTime also applies that regeneration, as the final assertion shows.
            user.setLastUsedLifeTime(now - 45 * 60000L);
        });
        assertEquals("the next life is due after the one that came back", now + 15 * 60000L,
                (long) HeadlessGame.call(Lives::nextRegenTime));
        assertEquals(3, user.getLives());
    }

    /**
     * Draws nothing, so the pool can be exercised without textures.
     */
    public static class Spark extends Entity {
        @Override
        public void draw(SpriteBatch batch) {
        }
    }

    @Test
    public void anEffectTakenAgainFromItsPoolWhileStillAliveIsUpdatedOncePerFrame() throws Exception {
        float life = HeadlessGame.call(() -> {
            EntityPool pool = new EntityPool(Spark.class, 3);
            SpriteBatch batch = new SpriteBatch();
            // Fills all three slots; the third init argument is the life, 10.
            for (int i = 0; i < 3; i++) pool.acquire().init(0, 0, 10);
            // Zero life makes the second entity end on the next update.
            pool.entities.get(1).life = 0;
            pool.updateAndDraw(batch, 0.5f); // the second one ends
            // Init resets entity 0's life to 10 even though its half-second update had left it at
            // 9.5.
            pool.acquire().init(0, 0, 10); // the first one again, still alive
            pool.updateAndDraw(batch, 1f);
            batch.dispose();
            return pool.entities.get(0).life;
        });
        // 10 − 1 = 9 comes from a single 1-second update; updating twice in the frame would leave
        // 8.
        assertEquals(9f, life, 0.001f);
    }

    @Test
    public void coinsAreAwardedOncePerJarAndPerHundredAchievementPoints() throws Exception {
        String sixLetterWord = "CgkIm4zPtqEDEAIQAw"; // 500 points
        int balance = HeadlessGame.call(() -> {
            // Saved state outlives a run: clear level 1 and the achievement, and mark every coin so far as paid.
            MileLiaGame.getSocialCache().getCurrentUser().getLevels().remove("1");
            MileLiaGame.getSocialCache().getPlayer().getAchievements().remove(sixLetterWord);
            User wallet = MileLiaGame.getPlayerProfile().getCoinWallet();
            // One coin is owed per jar and one per 100 bonus points; topping up the inventory by
            // the shortfall leaves nothing unpaid before this test's awards.
            int earned = MileLiaGame.getLevels().getJarCount() + MileLiaGame.getAchievementManager().getScoreBonus() / 100;
            wallet.addToInventory("coins-from-levels", earned - wallet.getCoinsAlreadyAdded());
            // The balance is read after that top-up, so the later +8 comes only from the new level
            // and achievement.
            return CoinManager.getCoinBalance();
        });
        HeadlessGame.run(() -> {
            // A score of 1000000 on level 1 earns its full jars, the 3 expected below.
            MileLiaGame.getLevels().getLevels().get(0).saveResult(1000000, true, 0, true);
            // The 500-point achievement is worth 500 / 100 = 5 coins.
            MileLiaGame.getAchievementManager().setAchievementUnlocked(sixLetterWord, true);
        });
        assertEquals(3 + 5, (int) HeadlessGame.call(CoinManager::awardLevelProgressCoins));
        assertEquals(balance + 8, (int) HeadlessGame.call(CoinManager::getCoinBalance));
        // A second call pays nothing, because every coin earned so far is now counted as paid.
        assertEquals(0, (int) HeadlessGame.call(CoinManager::awardLevelProgressCoins));
    }
}
