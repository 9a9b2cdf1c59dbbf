/*
 * Opens shipped level 4 headlessly and drives its letter grid directly. It writes letters into
 * blocks, selects them and lifts the touch, then checks scoring, explosion and delayed-hit timers,
 * and the background word search. All tests share one GameScreen and its grid, so block edits made
 * by one test remain for the next. Scores are read as differences, which keeps earlier points from
 * affecting later checks.
 */
package com.brarito.letterGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.screens.MainMenuScreen;

import app.screens.GameScreen;
import testsupport.HeadlessGame;

/** Issue 5: words traced on a known grid of a shipped level, as the player lifts a finger. */
public class GridWordTest {
    private static MileLiaGame game;
    private static LetterGridControl grid;

    @BeforeClass
    public static void startALevel() throws Exception {
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
        // Level 4: a words-limited level with no tutorial.
        HeadlessGame.run(() -> ((MainMenuScreen) game.getScreen())
                .transitionTo(new GameScreen(MileLiaGame.getLevels().getLevel(4))));
        // letterGrid can still be null right after the screen changes, so the wait checks both
        // conditions.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof GameScreen
                && ((GameScreen) game.getScreen()).letterGrid != null, 30000));
        grid = HeadlessGame.call(() -> ((GameScreen) game.getScreen()).letterGrid);
    }

    @AfterClass
    public static void stopTheGame() {
        HeadlessGame.stop();
    }

    /** Writes the word on the bottom row and traces it; returns the score it earned. */
    private static int trace(String word) throws Exception {
        return HeadlessGame.call(() -> {
            int before = grid.getScore();
            for (int i = 0; i < word.length(); i++) {
                // The board is indexed column first, then row; row 0 is the bottom row, and the
                // word's letter i goes in column i.
                LetterBlock block = grid.board.get(i).get(0);
                block.setLetter(word.charAt(i));
                grid.selectBlock(block);
            }
            // Lifting the touch submits the selection; the coordinates are zero because the blocks
            // were selected directly.
            grid.touchUp(0, 0, 0, 0);
            return grid.getScore() - before;
        });
    }

    @Test
    public void aTracedWordIsScoredANonWordAndATooShortWordAreNot() throws Exception {
        // Raising the minimum to 4 rejects CAT even though it is a word; the next step restores 3.
        HeadlessGame.run(() -> grid.getLevel().minWordLength = 4);
        assertEquals("CAT is shorter than the level's minimum", 0, trace("CAT"));
        HeadlessGame.run(() -> grid.getLevel().minWordLength = 3);
        // ZQX meets the length but is not a word, so it scores 0 and is not recorded.
        assertEquals(0, trace("ZQX"));
        int cat = HeadlessGame.call(() -> MileLiaGame.getAlphabet().wordScore("CAT"));
        assertTrue(cat > 0);
        // The grid adds exactly the alphabet's wordScore for CAT, with no bonus on top.
        assertEquals(cat, trace("CAT"));
        assertTrue(HeadlessGame.call(() -> grid.getCreatedWords().contains("CAT")));
        assertFalse(HeadlessGame.call(() -> grid.getCreatedWords().contains("ZQX")));
    }

    @Test
    public void clearedTimersStartNoBurstAndAPendingDelayedHitKeepsItsCountdown() throws Exception {
        assertFalse("clearing the board's timers starts no explosion", HeadlessGame.call(() -> {
            grid.resetBoardState();
            Bubble bubble = grid.board.get(3).get(3).bubble;
            // A short update after the reset must not start a detonation.
            bubble.updateDetonation(0.1f);
            return bubble.isDetonating();
        }));
        float[] left = HeadlessGame.call(() -> {
            LetterBlock block = grid.board.get(3).get(6);
            // Resetting to -1 before and after the checks leaves the block with no active effect
            // for later tests.
            block.activeEffectIndex = -1;
            block.pushDelayedEffect(0.1f, false);
            block.pushDelayedEffect(1f, false);
            // The first argument is the delay in seconds: 0.1 s elapses within 0.2 s, while 1 s
            // leaves 0.8 s.
            block.updateDelayedEffects(0.2f); // the first hit fires, the second has 0.8 s left
            // The new hit fills the next slot at 0.5 s, and the waiting hit in slot 0 keeps its
            // 0.8 s instead of restarting.
            block.pushDelayedEffect(0.5f, false);
            float[] progress = {block.delayedEffects[0].progress, block.delayedEffects[1].progress};
            block.activeEffectIndex = -1;
            return progress;
        });
        assertEquals(0.8f, left[0], 0.001f);
        assertEquals(0.5f, left[1], 0.001f);
    }

    @Test
    public void theWordSearchReportsTheWordsOfItsLastStartCellAndIsCompleteOnlyAfterThem() throws Exception {
        int[] seen = HeadlessGame.call(() -> {
            WordFinder finder = new WordFinder();
            // words in the latest report, and reports at full progress before the search finished
            int[] reported = {-1, 0};
            // The callback records the word count of each report and counts any report above 0.99
            // progress made before the search has finished.
            finder.startSearch(grid.board, null, 3, 8, false, 0, (progress, words, best, score, longest, atLength) -> {
                reported[0] = words;
                if (progress > 0.99 && !finder.isFinished()) reported[1]++;
            });
            // only the last three start cells hold letters: C in the last one, then A and T
            java.util.Arrays.fill(finder.letters, (byte) -128);
            finder.letters[48] = MileLiaGame.getLanguageManager().encodeLetter('C');
            finder.letters[47] = MileLiaGame.getLanguageManager().encodeLetter('A');
            finder.letters[46] = MileLiaGame.getLanguageManager().encodeLetter('T');
            // A deadline of Long.MAX_VALUE lets the search finish in one call.
            finder.searchUntil(Long.MAX_VALUE);
            return new int[] {reported[0], reported[1], finder.wordCount};
        });
        assertTrue(seen[2] > 0);
        assertEquals("the last report counts every word found", seen[2], seen[0]);
        assertEquals(0, seen[1]);
    }
}
