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
                LetterBlock block = grid.board.get(i).get(0);
                block.setLetter(word.charAt(i));
                grid.selectBlock(block);
            }
            grid.touchUp(0, 0, 0, 0);
            return grid.getScore() - before;
        });
    }

    @Test
    public void aTracedWordIsScoredANonWordAndATooShortWordAreNot() throws Exception {
        HeadlessGame.run(() -> grid.getLevel().minWordLength = 4);
        assertEquals("CAT is shorter than the level's minimum", 0, trace("CAT"));
        HeadlessGame.run(() -> grid.getLevel().minWordLength = 3);
        assertEquals(0, trace("ZQX"));
        int cat = HeadlessGame.call(() -> MileLiaGame.getAlphabet().wordScore("CAT"));
        assertTrue(cat > 0);
        assertEquals(cat, trace("CAT"));
        assertTrue(HeadlessGame.call(() -> grid.getCreatedWords().contains("CAT")));
        assertFalse(HeadlessGame.call(() -> grid.getCreatedWords().contains("ZQX")));
    }
}
