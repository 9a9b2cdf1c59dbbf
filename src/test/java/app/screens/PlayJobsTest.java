/*
 * End-to-end tests that start the whole game once, headless at 540 by 960, wait for its main menu
 * and then play through its screens by calling their own touch, key and drag handlers. Game state
 * is mostly read and changed inside HeadlessGame.run or HeadlessGame.call, and the test thread
 * polls with HeadlessGame.waitUntil under time limits of up to a minute. Shared helpers tap a
 * control at its centre, trace a word by writing its letters into chosen cells and pressing,
 * dragging and releasing over them, and set lives, inventory and coins. All tests share the one
 * game, so lives, coins, inventory and the player's social id carry over from one test to the
 * next; tests that depend on them set them first.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.utils.TimeUtils;
import com.brarito.control.Dialog;
import com.brarito.control.GiveUpControl;
import com.brarito.control.GiveUpDialog;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import json.objects.storage.level.GameOverType;
import com.brarito.control.LevelIntroControl;
import com.brarito.control.LivesDialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.desktop.DesktopLauncher;
import com.brarito.milelia.screens.MainMenuScreen;
import com.brarito.levels.Level;
import json.objects.storage.level.LevelStructure;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.control.LevelResultControl;

import app.assets.Lives;
import json.objects.storage.User;
import com.brarito.control.BaseControl;
import testsupport.HeadlessGame;
import json.objects.storage.level.CoverType;
import app.control.GridPreviewControl;
import com.brarito.iap.StoreList;
import game.coins.CoinManager;

/** Issue 7: playing, from the desktop start's main menu. */
public class PlayJobsTest {
    /**
     * The single game for the whole class; every test transitions away from whatever screen the
     * previous test left current.
     */
    private static MileLiaGame game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Builds the game as the desktop launcher would, then runs it headless in a 540 by 960
        // portrait window; the class waits up to 60 seconds for the main menu before any test
        // runs.
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
    }

    @AfterClass
    public static void stopTheGame() {
        HeadlessGame.stop();
    }

    /**
     * Taps a control by sending a touch down and a touch up at its centre on pointer 0 with button
     * 0, both on the game's thread.
     */
    private static void tap(BaseControl control) throws Exception {
        HeadlessGame.run(() -> {
            DialogScreen screen = MileLiaGame.getCurrentGameScreen();
            // A scrollable screen's pan is subtracted from x and added to y; any other screen uses
            // no pan.
            float panX = screen instanceof ScrollableScreen ? ((ScrollableScreen) screen).panX : 0;
            float panY = screen instanceof ScrollableScreen ? ((ScrollableScreen) screen).panY : 0;
            // Control positions are y-up while touchDown takes y-down screen pixels, hence the
            // flip by the layout height. Example: height 960, a control at y 200 that is 40 high
            // has its centre at 220, giving y 740; with panY 10 the tap goes to 750.
            int x = (int) (control.getX() + control.getWidth() / 2 - panX);
            int y = (int) (LayoutManager.getHeight() - (control.getY() + control.getHeight() / 2) + panY);
            // Down and up at the same point, so the release lands inside the pressed control,
            // which ControlContainer needs before it calls touchUpAt.
            screen.touchDown(x, y, 0, 0);
            screen.touchUp(x, y, 0, 0);
        });
    }

    /**
     * Waits up to 30 seconds until the game's screen is of the given type and its transition state
     * is NONE, so a test never acts on a screen still sliding in, then returns that screen cast to
     * the type.
     */
    private static <T> T waitFor(Class<T> type) throws Exception {
        assertTrue("expected " + type.getSimpleName(), HeadlessGame.waitUntil(() -> type.isInstance(game.getScreen())
                && ((DialogScreen) game.getScreen()).getTransitionState() == com.brarito.milelia.screens.BaseScreen.TransitionState.NONE, 30000));
        return type.cast(game.getScreen());
    }

    /** The newest control of the given type on the current screen, once it has finished opening. */
    private static <T> T find(Class<T> type) throws Exception {
        // A one-element array, because the lambda below cannot assign a captured local variable.
        Object[] found = new Object[1];
        assertTrue("expected " + type.getSimpleName(), HeadlessGame.waitUntil(() -> {
            // The container's list is bottom first and the loop keeps overwriting, so the last
            // match, the topmost one, wins.
            for (BaseControl c : MileLiaGame.getCurrentGameScreen().getContainer().getControls()) {
                if (type.isInstance(c)) {
                    found[0] = c;
                }
            }
            // A dialog only counts once its bounds have stopped moving; a control of any other
            // kind is returned as soon as it is present.
            return found[0] != null && (!(found[0] instanceof Dialog) || !((Dialog) found[0]).bounds.isMoving());
        }, 60000));
        return type.cast(found[0]);
    }

    /**
     * Sets up the lives and related profile state that a level's intro checks before it starts the
     * level.
     */
    private static void setLives(int lives) throws Exception {
        HeadlessGame.run(() -> {
            MileLiaGame.getIapManager().connect();
            // Free play time is set to 0.
            MileLiaGame.getSaveData().getProfile().setFreePlayTime(0);
            // Without Facebook: no friends' scores beside the level's intro.
            MileLiaGame.getSaveData().getLocalUser().setFacebookId("");
            // Level 1 is marked not complete.
            MileLiaGame.getLevels().getLevel(1).getUserLevel().complete = false;
            MileLiaGame.getSocialCache().getUserData().setLives(lives);
            // The time a life was last used is stamped with the current time.
            MileLiaGame.getSocialCache().getUserData().setLastUsedLifeTime(TimeUtils.millis());
        });
    }

    /** Writes the word along the bottom row of the grid, traces it and returns the grid's score. */
    private static int trace(LetterGridControl grid, String word) throws Exception {
        // Row 0 is the bottom row; board is indexed by column first, so letter k goes into column
        // k.
        return trace(grid, word, 0);
    }

    /** The same along the given row (0 is the bottom). */
    private static int trace(LetterGridControl grid, String word, int row) throws Exception {
        // Letter k goes into column k of the given row, so a word longer than the grid is wide
        // cannot be traced this way.
        return trace(grid, word, k -> grid.board.get(k).get(row));
    }

    /** Writes the word on the given cells, pressed, dragged and released through the game screen's own handlers. */
    private static int trace(LetterGridControl grid, String word, java.util.function.IntFunction<LetterBlock> cell) throws Exception {
        // Waits until the grid takes input on pointer 0 and has no animation running, so the press
        // is not ignored.
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isInputBlocked(0) && !grid.isAnimating(), 60000));
        return HeadlessGame.call(() -> {
            int x = 0, y = 0;
            // Each cell is given the word's letter before the finger reaches it, so the traced
            // word is exactly the one asked for, whatever the board held.
            for (int k = 0; k < word.length(); k++) {
                LetterBlock block = cell.apply(k);
                block.setLetter(word.charAt(k));
                x = (int) block.bubble.center.x;
                // The bubble centre is y-up; the handlers take y-down screen pixels, so it is
                // flipped by the layout height.
                y = (int) (LayoutManager.getHeight() - block.bubble.center.y);
                // Only the first cell is pressed; every cell, the first included, then gets a drag
                // to its centre.
                if (k == 0) {
                    grid.gameScreen.touchDown(x, y, 0, 0);
                }
                grid.gameScreen.touchDragged(x, y, 0);
            }
            // The release happens at the last cell's centre, which ends the word.
            grid.gameScreen.touchUp(x, y, 0, 0);
            // The grid's score is a running total, so the difference between two traces is the
            // second word's score, as the first test uses.
            return grid.getScore();
        });
    }

    /**
     * Level 3 is played from a reset state until it completes, checking that level 4 becomes
     * unlocked only after that.
     */
    @Test
    public void aWordTracedOnALevelScoresAndCompletingTheLevelShowsTheResultAndUnlocksTheNext() throws Exception {
        // Level 3: find the target word (one jar at 300), with level 4 locked behind it.
        Level level = HeadlessGame.call(() -> {
            // The level map links the levels of its group.
            Level three = MileLiaGame.getLevels().getLevelsForGroup(LevelStructure.LevelTypeGroup.ALL).get(2);
            // Level 3 is reset to unplayed and level 4's total score to 0; refreshUnlocked then
            // recomputes level 4's lock so it starts locked.
            three.skipped = false;
            three.getUserLevel().complete = false;
            three.getUserLevel().jarsAchieved = 0;
            three.nextLevel.getUserLevel().totalScore = 0;
            three.nextLevel.refreshUnlocked();
            // The level's game screen is started from the current screen on the game's thread.
            MileLiaGame.getCurrentGameScreen().transitionTo(new GameScreen(three));
            return three;
        });
        assertFalse(HeadlessGame.call(() -> level.nextLevel.unlocked));
        GameScreen screen = waitFor(GameScreen.class);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // The expected score comes from the game's own alphabet, so the test holds whatever the
        // letter values are.
        int playing = HeadlessGame.call(() -> MileLiaGame.getAlphabet().wordScore("PLAYING"));
        // The fresh level's score starts at 0, so the first trace's total equals PLAYING's word
        // score.
        assertEquals(playing, trace(grid, "PLAYING"));
        // The jumbled letters are not a word and must add nothing: the total minus PLAYING's score
        // stays 0.
        assertEquals(0, trace(grid, "PLAYNIG") - playing);
        assertFalse(HeadlessGame.call(() -> screen.hud != null));
        // Tracing the level's target word is what completes this level.
        trace(grid, level.localTargetWord);
        // The round must end with the level complete before the end bonus is sped up.
        assertTrue(HeadlessGame.waitUntil(() -> grid.isRoundEnded() && grid.isLevelComplete(true), 60000));
        // The end bonus (bombs, then the letters left popped one by one) runs at ten times speed.
        HeadlessGame.run(() -> grid.timeScale = 10f);
        assertTrue(HeadlessGame.waitUntil(() -> screen.hud instanceof LevelResultControl, 60000));
        // The result marks the level complete and unlocks the level linked after it.
        assertTrue(HeadlessGame.call(() -> level.getUserLevel().complete && level.nextLevel.unlocked));
    }

    /**
     * Starts the level with that id on a new game screen, waits up to 30 seconds for it to be
     * current and up to 60 for its grid to take input, then returns it.
     */
    private static GameScreen startLevel(int id) throws Exception {
        GameScreen screen = HeadlessGame.call(() -> new GameScreen(MileLiaGame.getLevels().getLevel(id)));
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(screen));
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() == screen, 30000));
        assertTrue(HeadlessGame.waitUntil(() -> !screen.letterGrid.isInputBlocked(0), 60000));
        return screen;
    }

    /**
     * Pressing back shows the pause panel; giving up there and confirming ends the level as
     * failed.
     */
    @Test
    public void backPausesTheLevelAndGivingUpEndsIt() throws Exception {
        // Level 9: score 500 before the time runs out; the time left would feed the end bonus.
        GameScreen screen = startLevel(9);
        // The back key goes to the screen through keyUp, not keyDown.
        HeadlessGame.run(() -> screen.keyUp(Input.Keys.BACK));
        tap(find(GiveUpControl.class).giveUpButton);
        tap(find(GiveUpDialog.class).yesButton);
        assertTrue(HeadlessGame.waitUntil(() -> screen.isGameOver() && screen.levelFinished, 60000));
        HeadlessGame.run(() -> screen.letterGrid.timeScale = 10f);
        // The end bonus is sped up ten times so the result appears within the wait.
        assertTrue(HeadlessGame.waitUntil(() -> screen.hud instanceof LevelResultControl, 60000));
        // A given-up level ends failed: no end bonus raises its score.
        assertFalse(HeadlessGame.call(() -> ((LevelResultControl) screen.hud).completed));
    }

    /**
     * On a timed level the pause panel holds the remaining time fixed, and closing it lets the
     * time run again.
     */
    @Test
    public void thePausePanelStopsTheClockUntilItIsClosed() throws Exception {
        // Level 9 is timed.
        GameScreen screen = startLevel(9);
        // The left arrow key opens the same pause panel as back.
        HeadlessGame.run(() -> screen.keyUp(Input.Keys.DPAD_LEFT));
        GiveUpControl panel = find(GiveUpControl.class);
        // After 1.5 seconds with the panel open the remaining time must be exactly unchanged, as
        // the assertion allows no tolerance.
        float left = HeadlessGame.call(() -> screen.letterGrid.timeRemaining);
        Thread.sleep(1500);
        assertEquals(left, HeadlessGame.call(() -> screen.letterGrid.timeRemaining), 0f);
        tap(panel.closeButton);
        // Once the panel is closed the time must fall by more than half a second within 10
        // seconds.
        assertTrue(HeadlessGame.waitUntil(() -> screen.letterGrid.timeRemaining < left - 0.5f, 10000));
    }

    /**
     * A level is designed, saved, cleared, loaded back and then played, checking that the saved
     * word limit reaches the game.
     */
    @Test
    public void theLevelDesignerSavesALevelAndLoadsItBack() throws Exception {
        // The D key opens it only on a real desktop (the headless backend is HeadlessDesktop).
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new LevelDesignScreen()));
        LevelDesignScreen designer = waitFor(LevelDesignScreen.class);
        try {
            // A cell clicked, then a letter key: the cell takes the letter.
            LetterBlock cell = HeadlessGame.call(() -> designer.grid.board.get(1).get(5));
            HeadlessGame.run(() -> {
                // A click on the cell selects it; the C key that follows writes C into it.
                int x = (int) cell.bubble.center.x, y = (int) (LayoutManager.getHeight() - cell.bubble.center.y);
                designer.touchDown(x, y, 0, 0);
                designer.touchUp(x, y, 0, 0);
                designer.keyDown(Input.Keys.C);
            });
            assertEquals("C", HeadlessGame.call(cell::getLetterText));
            pick(designer.completionSelector, "SCORE");
            pick(designer.gameOverSelector, "WORDS");
            // The game-over limit is set to 12 words.
            HeadlessGame.run(() -> designer.gameOverValue.setText("12"));
            tap(designer.saveButton);
            // Clearing resets the design, so the word limit reads 0 until the load brings the
            // saved 12 back.
            tap(designer.clearButton);
            assertEquals(0, (int) HeadlessGame.call(() -> designer.level.maxWords));
            tap(designer.loadButton);
            assertEquals(GameOverType.WORDS, HeadlessGame.call(() -> designer.level.gameOverType));
            assertEquals(12, (int) HeadlessGame.call(() -> designer.level.maxWords));
            assertEquals("C", HeadlessGame.call(() -> designer.grid.board.get(1).get(5).getLetterText()));
            // Playing the design needs lives, so five are set first.
            setLives(5);
            tap(designer.playButton);
            tap(find(LevelIntroControl.class).playButton);
            assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof GameScreen, 30000));
            // The game started from the design counts down from the saved limit of 12 words.
            assertEquals(12, (int) HeadlessGame.call(() -> ((GameScreen) game.getScreen()).letterGrid.getWordsLeft()));
        } finally {
            // The design file is deleted even when an assertion fails, so a later run does not
            // load it.
            Gdx.files.external("LevelDesign.txt").delete();
        }
    }

    /** Opens the designer's kind picker, taps the word in its list and waits for the list to close. */
    private static void pick(app.control.WordListMenu menu, String word) throws Exception {
        // Picks a word from a list menu and checks it became the menu's selection.
        tap(menu);
        // The list is open once its items exist and its current expansion has reached its target.
        assertTrue(HeadlessGame.waitUntil(() -> menu.items != null && menu.currentExpand == menu.targetExpand, 60000));
        tap(HeadlessGame.call(() -> {
            for (app.control.WordListItem item : menu.items) {
                if (item.getText().equals(word)) {
                    return item;
                }
            }
            // A word that is not in the list gives null here.
            return null;
        }));
        // After the pick the list is closed (its items are null) while the menu itself stays in
        // the container, since a pick only takes the focus from it.
        assertTrue(HeadlessGame.waitUntil(() -> menu.items == null && MileLiaGame.getCurrentGameScreen().getContainer().contains(menu), 60000));
        assertEquals(word, HeadlessGame.call(menu::getSelectedWord));
    }

    /**
     * Level 1's tutorial limits input to the cells of its current page, and tracing that page's
     * word moves the tutorial on.
     */
    @Test
    public void levelOnesTutorialPageLetsOnlyItsCellsRespondAndItsWordTurnsThePage() throws Exception {
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new GameScreen(MileLiaGame.getLevels().getLevel(1))));
        GameScreen screen = waitFor(GameScreen.class);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // Waits for the tutorial to show its first page, index 0.
        assertTrue(HeadlessGame.waitUntil(() -> grid.tutorial != null && grid.tutorial.getPageIndex() == 0, 60000));
        // The second page (level1.txt) asks for BEE on the cells 2,0 3,0 4,0 only.
        HeadlessGame.run(() -> grid.tutorial.nextPage());
        // Cells 2,0 and 4,0 respond; 1,0 beside the word and 2,1 above it do not.
        assertTrue(HeadlessGame.call(() -> grid.isCellActive(2, 0) && grid.isCellActive(4, 0)
                && !grid.isCellActive(1, 0) && !grid.isCellActive(2, 1)));
        // The word goes into columns 2 to 4 of the bottom row, the cells the page asks for.
        trace(grid, "BEE", k -> grid.board.get(k + 2).get(0));
        // Either the tutorial is over or it shows the third page, index 2.
        assertTrue(HeadlessGame.waitUntil(() -> grid.tutorial == null || grid.tutorial.getPageIndex() == 2, 60000));
    }

    /**
     * Play is followed through the level-type choice to the map and a level's intro, first with no
     * lives, then with two.
     */
    @Test
    public void playOpensTheMapAndALevelsIntroWhosePlaySpendsALifeOrShowsTheNoLivesDialog() throws Exception {
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new MainMenuScreen()));
        MainMenuScreen menu = waitFor(MainMenuScreen.class);
        // With the split_timed_levels unlock, Play first offers the untimed and timed groups.
        HeadlessGame.run(com.brarito.iap.PurchaseProcessor::grantSplitTimedLevels);
        assertTrue(HeadlessGame.call(() -> MileLiaGame.getPlatform().getUser().hasSplitLevels()));
        tap(menu.playButton);
        LevelTypeSelectionScreen hives = waitFor(LevelTypeSelectionScreen.class);
        // The screen draws its Play button itself; the button's text is laid out when it is drawn.
        assertTrue(HeadlessGame.waitUntil(() -> hives.playButton.getTextWidth() > 0, 60000));
        tap(hives.playButton);
        LevelSelectScreen map = waitFor(LevelSelectScreen.class);
        // The first choice opens the map of untimed levels.
        assertEquals(LevelStructure.LevelTypeGroup.UNTIMED, map.getLevelTypeGroup());
        tap(HeadlessGame.call(() -> map.levelButtons.get(0)));
        LevelIntroControl intro = find(LevelIntroControl.class);
        // Lives are set to 0 only once the intro is open, so Play there must show the dialog for
        // having no lives.
        setLives(0);
        tap(intro.playButton);
        LivesDialog noLives = find(LivesDialog.class);
        HeadlessGame.run(noLives::requestClose);
        assertTrue(HeadlessGame.waitUntil(() -> !noLives.isOpen(), 60000));
        // With two lives the intro's Play starts level 1 and spends one, leaving 1.
        setLives(2);
        tap(find(LevelIntroControl.class).playButton);
        assertEquals(1, waitFor(GameScreen.class).level.levelId);
        assertEquals(1, (int) HeadlessGame.call(Lives::getLives));
    }

    /**
     * A sideways drag past the map's edge is released, and the map must spring back onto that
     * edge.
     */
    @Test
    public void theMapDraggedSidewaysPastItsEdgeSpringsBackOntoThatEdge() throws Exception {
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.ALL)));
        LevelSelectScreen map = waitFor(LevelSelectScreen.class);
        // A drag 160 px to the left, past the map's side margin, then let go.
        HeadlessGame.run(() -> {
            // Pressed at x 400, then dragged to 360, 320, 280 and 240, 160 px to the left in all,
            // and released at 240.
            map.touchDown(400, 600, 0, 0);
            for (int x = 360; x >= 240; x -= 40) {
                map.touchDragged(x, 600, 0);
            }
            map.touchUp(240, 600, 0, 0);
        });
        // It springs back and comes to rest on its right limit, the larger of the two pan bounds.
        assertTrue(HeadlessGame.waitUntil(() -> map.velocityX == 0 && map.panX == Math.max(map.minPanX, map.maxPanX), 10000));
    }

    /**
     * A player with a social id starts level 1 from its intro without spending a life while an
     * unlimited-lives promotion is current, and spends one once it has ended.
     */
    @Test
    public void aFacebookPlayerStartsALevelFromItsIntroWithoutALifeOnlyWhileAnUnlimitedLivesPromotionIsCurrent() throws Exception {
        // Two lives: the first pass keeps both, the second spends one, leaving 1.
        setLives(2);
        HeadlessGame.run(() -> {
            // A non-empty social id and a first name make the player count as signed in to the
            // social service.
            MileLiaGame.getSaveData().getLocalUser().setFacebookId("fb-26");
            MileLiaGame.getSaveData().getLocalUser().setFirstName("Ann");
        });
        try {
            // The first pass runs with the promotion current, the second after it has expired.
            for (boolean current : new boolean[] {true, false}) {
                HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.ALL)));
                LevelSelectScreen map = waitFor(LevelSelectScreen.class);
                // The intro is built straight over the map for level 1, without tapping the
                // level's button.
                LevelIntroControl intro = HeadlessGame.call(() -> new LevelIntroControl(map, MileLiaGame.getLevels().getLevel(1), null));
                assertTrue(HeadlessGame.waitUntil(() -> !intro.bounds.isMoving(), 60000));
                if (current) {
                    // Held as the server's promotion is (issue 26), for the next two seconds.
                    long now = System.currentTimeMillis();
                    // The promotion began an hour ago and ends 2 seconds from now, so it is
                    // current for this pass only.
                    HeadlessGame.run(() -> MileLiaGame.getProfileManager().getProfile().updatePromotion(
                            new json.objects.storage.Promotion(now - 3600000L, now + 2000L, "UNLIMITED_LIVES", null), true));
                } else {
                    // Waits, up to 10 seconds, for the promotion set in the first pass to lapse.
                    assertTrue(HeadlessGame.waitUntil(() -> !MileLiaGame.getProfileManager().hasUnlimitedLives(), 10000));
                }
                tap(intro.playButton);
                // With the promotion current the lives stay at 2; without it the start spends one,
                // leaving 1.
                assertEquals(current ? 2 : 1, (int) HeadlessGame.call(Lives::getLives));
                waitFor(GameScreen.class);
            }
        } finally {
            // Without Facebook again: its coin purchases wait on a sync with the server.
            HeadlessGame.run(() -> MileLiaGame.getSaveData().getLocalUser().setFacebookId(""));
        }
    }

    /** Starts the quick game behind the mode's button and returns its screen once it plays. */
    private static GameScreen startQuickGame(java.util.function.Function<QuickGameScreen, BaseControl> mode) throws Exception {
        // Five lives, so the intro's Play can start the game.
        setLives(5);
        HeadlessGame.run(() -> MileLiaGame.getCurrentGameScreen().transitionTo(new QuickGameScreen()));
        QuickGameScreen quick = waitFor(QuickGameScreen.class);
        tap(mode.apply(quick));
        tap(find(LevelIntroControl.class).playButton);
        // Only a game screen whose level is of the QUICK type counts, not any game screen left
        // over from an earlier test.
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof GameScreen
                && ((GameScreen) game.getScreen()).level.levelType == LevelStructure.LevelType.QUICK, 30000));
        GameScreen screen = (GameScreen) game.getScreen();
        assertTrue(HeadlessGame.waitUntil(() -> !screen.letterGrid.isInputBlocked(0), 60000));
        return screen;
    }

    /** Runs the ended quick game to its result and on to the high-score tables. */
    private static void finishQuickGame(GameScreen screen) throws Exception {
        // Speeds the ended game up, waits for its result, then taps the result's menu button and
        // waits for the high-score screen.
        HeadlessGame.run(() -> screen.letterGrid.timeScale = 10f);
        assertTrue(HeadlessGame.waitUntil(() -> screen.hud instanceof LevelResultControl, 60000));
        tap(find(LevelResultControl.class).menuButton);
        waitFor(NewHighScoreScreen.class);
    }

    /**
     * A ten-word quick game is played to its end, and the name entered on the high-score tables
     * must be saved with a score above 0.
     */
    @Test
    public void aTenWordQuickGameEndsOnTheHighScoreTablesAndTheNameEnteredThereIsSaved() throws Exception {
        GameScreen screen = startQuickGame(quick -> quick.tenWordsButton);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // The ten-word mode starts with 10 words left.
        assertEquals(10, (int) HeadlessGame.call(grid::getWordsLeft));
        // The header box: its label above it, the words left inside it.
        assertEquals("10", HeadlessGame.call(() -> screen.gameOverDisplay.title));
        assertEquals(HeadlessGame.call(screen::getScoreLabel), HeadlessGame.call(screen.gameOverDisplay::getText));
        // Nine words played: the tenth ends the game.
        HeadlessGame.run(() -> grid.setWordsLeft(1));
        assertTrue(trace(grid, "PLAYING") > 0);
        finishQuickGame(screen);
        com.brarito.control.NameEntryDialog entry = find(com.brarito.control.NameEntryDialog.class);
        // The current milliseconds modulo 100000 give the name a numeric suffix, so a name saved
        // on an earlier run is unlikely to match.
        String name = "Quinn" + TimeUtils.millis() % 100000;
        HeadlessGame.run(() -> entry.entryField.setText(name));
        tap(entry.okButton);
        assertTrue(HeadlessGame.waitUntil(() -> {
            // The saved scores for this quick level are searched for the entered name with a score
            // above 0.
            for (json.objects.storage.HighScoreEntry saved : app.assets.ScoreEntry.loadScores(screen.level, false)) {
                if (name.equals(saved.name) && saved.score > 0) {
                    return true;
                }
            }
            return false;
        }, 60000));
    }

    /**
     * The time-trial and word-hunt modes end on time and the raining mode ends when its letters
     * fill the board; each is run to the high-score tables.
     */
    @Test
    public void theTimedQuickGamesEndWhenTheTimeRunsOutAndTheRainingOneWhenTheBoardFills() throws Exception {
        for (java.util.function.Function<QuickGameScreen, BaseControl> timed : java.util.Arrays.<java.util.function.Function<QuickGameScreen, BaseControl>>asList(
                quick -> quick.timeTrialButton, quick -> quick.wordHuntButton)) {
            GameScreen screen = startQuickGame(timed);
            assertEquals(GameOverType.TIME, screen.level.gameOverType);
            // Half a second left, so the game ends soon after it starts.
            HeadlessGame.run(() -> screen.letterGrid.timeRemaining = 0.5f);
            finishQuickGame(screen);
        }
        GameScreen raining = startQuickGame(quick -> quick.rainingButton);
        // In the raining mode the game ends on letters rather than on time.
        assertEquals(GameOverType.LETTERS, raining.level.gameOverType);
        // Nothing is played: the falling letters fill the board.
        finishQuickGame(raining);
    }

    /** The player owns exactly count of that item (run on the game's thread). */
    private static void own(String item, int count) {
        // Removes all the player holds of the item, then adds count, so exactly count remain; 0
        // leaves none.
        User inventory = MileLiaGame.getSocialCache().getInventory();
        inventory.removeFromInventory(item, inventory.getItemCount(item));
        if (count > 0) {
            inventory.addToInventory(item, count);
        }
    }

    /**
     * All 49 letters of the 7 by 7 grid, column by column from the bottom, used to see whether the
     * grid's letters changed.
     */
    private static String letters(LetterGridControl grid) {
        StringBuilder b = new StringBuilder();
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                b.append(grid.board.get(col).get(row).getLetterText());
            }
        }
        return b.toString();
    }

    /**
     * An owned shuffle taken from the level's power-up bar is spent and changes the grid's
     * letters.
     */
    @Test
    public void anOwnedShuffleTakenFromTheLevelsPowerUpBarIsSpentAndShufflesTheGrid() throws Exception {
        String shuffle = com.brarito.control.PowerUpType.SHUFFLE.toString();
        // One shuffle is owned before the level starts.
        HeadlessGame.run(() -> own(shuffle, 1));
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isAnimating(), 60000));
        String before = HeadlessGame.call(() -> letters(grid));
        app.control.PowerUpButton button = HeadlessGame.call(() -> {
            // Finds the bar's button for the shuffle; null when the bar has none.
            for (app.control.PowerUpButton b : screen.powerUpPanel.buttons) {
                if (b.type == com.brarito.control.PowerUpType.SHUFFLE) {
                    return b;
                }
            }
            return null;
        });
        tap(button);
        // The tap on the bar opens the power-up panel, and its use button applies the shuffle.
        tap(find(app.control.PowerUpPanel.class).useButton);
        // Done when the shuffle count is 0, the grid is still and its letters differ from before.
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getSocialCache().getInventory().getItemCount(shuffle) == 0
                && !grid.isAnimating() && !letters(grid).equals(before), 60000));
    }

    /**
     * When a timed level's time runs out before its target score, an extension is offered, and
     * buying it with coins restarts the clock.
     */
    @Test
    public void aLevelWhoseTimeRunsOutOffersAnExtensionThatCoinsBuy() throws Exception {
        // Level 9: score 500 points before the time runs out.
        GameScreen screen = startLevel(9);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        HeadlessGame.run(() -> {
            // 1000 coins are added first, so the balance can pay for the extension.
            CoinManager.addCoins(1000, "test", "test");
            // Half a second left at ten times speed ends the time almost at once.
            grid.timeRemaining = 0.5f;
            grid.timeScale = 10f;
        });
        // The offer appears as the screen's top dialog.
        assertTrue(HeadlessGame.waitUntil(() -> screen.getTopDialog() instanceof GridPreviewControl, 60000));
        GridPreviewControl offer = find(GridPreviewControl.class);
        assertFalse(HeadlessGame.call(() -> grid.isLevelComplete(false)));
        // Balance and cost are read before buying, so the assertion below checks that exactly that
        // cost was charged.
        int before = HeadlessGame.call(CoinManager::getCoinBalance);
        int cost = HeadlessGame.call(() -> StoreList.getItem("extend_game", false).getCost(1));
        // The offer's main button is released directly instead of being tapped.
        HeadlessGame.run(() -> offer.mainButton.fireRelease());
        // The level is running again with more than a second left.
        assertTrue(HeadlessGame.waitUntil(() -> !screen.levelFinished && grid.timeRemaining > 1, 60000));
        assertEquals(before - cost, (int) HeadlessGame.call(CoinManager::getCoinBalance));
    }

    /**
     * An owned power-up chosen in a level's intro is spent when the level starts and is active in
     * it.
     */
    @Test
    public void anOwnedPowerUpChosenInALevelsIntroIsSpentAndBroughtIntoTheLevel() throws Exception {
        setLives(5);
        com.brarito.control.PowerUpType type = com.brarito.control.PowerUpType.MAKE_FLOWER_START;
        HeadlessGame.run(() -> {
            // One of the power-up is owned, and the map is opened on the game's thread.
            own(type.toString(), 1);
            MileLiaGame.getCurrentGameScreen().transitionTo(new LevelSelectScreen(LevelStructure.LevelTypeGroup.ALL));
        });
        LevelSelectScreen map = waitFor(LevelSelectScreen.class);
        // The intro is built directly over the map, for level 4.
        LevelIntroControl intro = HeadlessGame.call(() -> new LevelIntroControl(map, MileLiaGame.getLevels().getLevel(4), null));
        assertTrue(HeadlessGame.waitUntil(() -> !intro.bounds.isMoving(), 60000));
        HeadlessGame.run(() -> {
            for (app.control.PowerUpButton b : intro.powerUpPanel.buttons) {
                if (b.type == type) {
                    // The tap toggles the button on: the power-up's panel opens.
                    b.fireRelease();
                }
            }
        });
        // The main button of the power-up's panel chooses it for the level.
        HeadlessGame.run(() -> intro.powerUpPanel.infoPopup.mainButton.fireRelease());
        // The intro records the chosen power-up by its type.
        assertTrue(HeadlessGame.call(() -> intro.powerUpMap.containsKey(type)));
        tap(intro.playButton);
        assertTrue(HeadlessGame.waitUntil(() -> game.getScreen() instanceof GameScreen, 30000));
        // Starting the level spends the one owned.
        assertEquals(0, (int) HeadlessGame.call(() -> MileLiaGame.getSocialCache().getInventory().getItemCount(type.toString())));
        assertTrue(HeadlessGame.call(() -> ((GameScreen) game.getScreen()).currentPowerUp instanceof app.powerup.FlowerStartPowerUp));
    }

    /**
     * On a wasp level each word played lets the wasps advance, and the round ends once a wasp gets
     * through.
     */
    @Test
    public void wordsPlayedOnAWaspLevelBringTheWaspsOnUntilOneReachesTheEnd() throws Exception {
        // Level 7: each word lets the wasps advance; the game is over once one reaches the end.
        GameScreen screen = startLevel(7);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        assertEquals(GameOverType.WASP_ASSAULT, screen.level.gameOverType);
        HeadlessGame.run(() -> {
            // Out of reach, so the score does not end the level first.
            screen.level.setTargetScores(1000000, 2000000, 3000000);
            grid.timeScale = 10f;
        });
        // At most 40 words, cycling through rows 0 to 3, until the round ends.
        for (int i = 0; i < 40 && !HeadlessGame.call(grid::isRoundEnded); i++) {
            // A wasp that reaches a letter holds it: the words move up a row each time.
            trace(grid, "PLAY", i % 4);
        }
        // The round has ended with a wasp still active.
        assertTrue(HeadlessGame.call(() -> grid.isRoundEnded() && grid.waspSpawner.isAnyActive()));
    }

    /**
     * A shuffle the player does not own is bought with coins when used from the level, charging
     * exactly the shuffle's cost.
     */
    @Test
    public void aShuffleNotOwnedIsBoughtWithCoinsFromTheLevelsPowerUpBar() throws Exception {
        String shuffle = com.brarito.control.PowerUpType.SHUFFLE.toString();
        HeadlessGame.run(() -> {
            // None owned, and 1000 coins so the purchase can go through.
            own(shuffle, 0);
            CoinManager.addCoins(1000, "test", "test");
        });
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isAnimating(), 60000));
        String before = HeadlessGame.call(() -> letters(grid));
        int coins = HeadlessGame.call(CoinManager::getCoinBalance);
        // The shuffle is started through the screen's startPowerUp rather than its bar button.
        HeadlessGame.run(() -> screen.startPowerUp(app.powerup.ShufflePowerUp.class));
        tap(find(app.control.PowerUpPanel.class).useButton);
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isAnimating() && !letters(grid).equals(before), 60000));
        // The balance fell by exactly the shuffle's cost.
        assertEquals(coins - com.brarito.control.PowerUpType.SHUFFLE.getCost(), (int) HeadlessGame.call(CoinManager::getCoinBalance));
    }

    /**
     * A seven-letter word earns a power-up, which then appears on the board.
     */
    @Test
    public void aLongWordLeavesAPowerFlowerOnTheBoard() throws Exception {
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        assertTrue(trace(grid, "PLAYING") > 0);
        // The failure message shows the level's letters-for-power-up setting.
        assertFalse("earned with " + HeadlessGame.call(() -> screen.level.lettersForPowerup), HeadlessGame.call(() -> grid.powerupsEarned.isEmpty()));
        // Waits until some cell's bubble type is one of the earned power-ups.
        assertTrue(HeadlessGame.waitUntil(() -> {
            for (int col = 0; col < 7; col++) {
                for (int row = 0; row < 7; row++) {
                    if (grid.powerupsEarned.contains(grid.board.get(col).get(row).getBubbleType())) {
                        return true;
                    }
                }
            }
            return false;
        }, 60000));
    }

    /**
     * Words that burst the target bubbles in the two bottom rows complete the level.
     */
    @Test
    public void wordsBurstingTheTargetBubblesCompleteATargetLevel() throws Exception {
        // Level 4: five target bubbles in the two bottom rows, one of them taking two hits.
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // Marked incomplete, so completion seen below comes from this run.
        HeadlessGame.run(() -> screen.level.getUserLevel().complete = false);
        int targets = HeadlessGame.call(() -> grid.targetHitsRemaining.value);
        assertTrue(targets > 0);
        trace(grid, "PLAYING");
        // The first word must take at least one target hit off.
        assertTrue(HeadlessGame.call(() -> grid.targetHitsRemaining.value) < targets);
        // At most ten more words, alternating between rows 0 and 1, until the level counts as
        // complete.
        for (int i = 0; i < 10 && !HeadlessGame.call(() -> grid.isLevelComplete(false)); i++) {
            trace(grid, "PLAYING", i % 2);
        }
        HeadlessGame.run(() -> grid.timeScale = 10f);
        assertTrue(HeadlessGame.waitUntil(() -> screen.hud instanceof LevelResultControl, 60000));
        assertTrue(HeadlessGame.call(() -> screen.level.getUserLevel().complete));
    }

    /**
     * Words on the bottom row bring the honey down until one drop is collected.
     */
    @Test
    public void honeyBroughtDownToTheBottomRowIsCollected() throws Exception {
        // Level 6: three honey drops to bring to the bottom, one on the board at a time.
        GameScreen screen = startLevel(6);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // The level starts with three drops to collect.
        assertEquals(3, (int) HeadlessGame.call(() -> grid.honeyRemaining.value));
        HeadlessGame.run(() -> grid.timeScale = 10f);
        // At most 15 words, all on the bottom row, until the count drops below 3.
        for (int i = 0; i < 15 && HeadlessGame.call(() -> grid.honeyRemaining.value) == 3; i++) {
            trace(grid, "PLAY");
        }
        assertTrue(HeadlessGame.call(() -> grid.honeyRemaining.value) < 3);
    }

    /**
     * A word burst next to a target under a web takes the web off.
     */
    @Test
    public void aWordBurstingNextToACoveredTargetTakesItsWebOff() throws Exception {
        // Level 8: the target in the bottom-left corner is under a web.
        GameScreen screen = startLevel(8);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // The corner cell at column 0, row 0 starts under a web.
        assertEquals(CoverType.WEB, HeadlessGame.call(() -> grid.board.get(0).get(0).getCover()));
        // Over the web's two neighbours: the cell above it, the one to its right, then up again.
        assertTrue(trace(grid, "ICE", k -> grid.board.get(k).get(k == 1 ? 0 : 1)) > 0);
        assertTrue(HeadlessGame.waitUntil(() -> grid.board.get(0).get(0).getCover() != CoverType.WEB, 60000));
    }

    /**
     * A five-letter word unlocks its achievement with a pop-up, and a trace held after that still
     * shows its letters at a visible size.
     */
    @Test
    public void aFiveLetterWordPlayedPopsItsAchievementUp() throws Exception {
        // The id under which the player's achievement for a five-letter word is stored.
        String fiveLetterWord = "CgkIm4zPtqEDEAIQAQ";
        // Removing it first lets this run earn it again.
        HeadlessGame.run(() -> MileLiaGame.getSocialCache().getPlayer().getAchievements().remove(fiveLetterWord));
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        // ABOUT has five letters.
        trace(grid, "ABOUT");
        // Waits for the pop-up to be present.
        find(com.brarito.control.AchievementPopup.class);
        assertTrue(HeadlessGame.call(() -> MileLiaGame.getSocialCache().getPlayer().isAchieved(fiveLetterWord)));
        // Once the pop-up has drawn, a held trace's letters are still drawn under the points at their size.
        HeadlessGame.run(() -> {
            // Column 0, row 1 is set to W and pressed, with no release, so the trace is held.
            LetterBlock block = grid.board.get(0).get(1);
            block.setLetter('W');
            grid.gameScreen.touchDown((int) block.bubble.center.x, (int) (LayoutManager.getHeight() - block.bubble.center.y), 0, 0);
        });
        assertTrue(HeadlessGame.waitUntil(() -> !grid.selectedWordPreview.isEmpty(), 10000));
        // An empty task on the game's thread; once it has run, the work queued before it has run
        // too.
        HeadlessGame.run(() -> { });
        // The held preview is measured in the score font.
        float width = HeadlessGame.call(() -> new com.badlogic.gdx.graphics.g2d.GlyphLayout(render.GameFont.score().bitmapFont, grid.selectedWordPreview).width);
        // The release at 0,0 ends the held trace.
        HeadlessGame.run(() -> grid.gameScreen.touchUp(0, 0, 0, 0));
        // More than 8 px wide.
        assertTrue("held W " + width + " px wide", width > 8);
    }

    /**
     * Target letters used in words lower the count of target letters left.
     */
    @Test
    public void targetLettersUsedInWordsCountDownATargetLetterLevel() throws Exception {
        // Level 5: four target letters drop in, two on the board at a time.
        GameScreen screen = startLevel(5);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        int targets = HeadlessGame.call(() -> grid.targetsRemaining.value);
        assertTrue(targets > 0);
        // At most 20 words, cycling through rows 0 to 2, until the count drops.
        for (int i = 0; i < 20 && HeadlessGame.call(() -> grid.targetsRemaining.value) == targets; i++) {
            trace(grid, "PLAYING", i % 3);
        }
        assertTrue(HeadlessGame.call(() -> grid.targetsRemaining.value) < targets);
    }


    /**
     * An owned swap is used through its dialog: two letters picked on the screen trade places.
     */
    @Test
    public void anOwnedSwapPicksTwoLettersThroughTheScreenAndSwapsThem() throws Exception {
        String swap = com.brarito.control.PowerUpType.SWAP.toString();
        HeadlessGame.run(() -> own(swap, 1));
        GameScreen screen = startLevel(4);
        LetterGridControl grid = HeadlessGame.call(() -> screen.letterGrid);
        assertTrue(HeadlessGame.waitUntil(() -> !grid.isAnimating(), 60000));
        // The swap is started through startPowerUp, which shows its dialog.
        HeadlessGame.run(() -> screen.startPowerUp(app.powerup.SwapPowerUp.class));
        com.brarito.control.PowerUpDialog dialog = find(com.brarito.control.PowerUpDialog.class);
        // The use button reads Use when a swap is owned.
        assertEquals("Use", HeadlessGame.call(() -> dialog.useButton.getText()));
        tap(dialog.useButton);
        HeadlessGame.run(() -> {
            // Columns 0 and 1 of row 3 get A and B, and each is picked by a tap through the
            // screen.
            for (int col = 0; col < 2; col++) {
                LetterBlock block = grid.board.get(col).get(3);
                block.setLetter("AB".charAt(col));
                int x = (int) block.bubble.center.x, y = (int) (LayoutManager.getHeight() - block.bubble.center.y);
                screen.touchDown(x, y, 0, 0);
                screen.touchUp(x, y, 0, 0);
            }
        });
        // The action button carries out the swap of the two picked cells.
        tap(dialog.actionButton);
        // Done when the swap is spent, the grid is still, column 0 holds B and column 1 holds A.
        assertTrue(HeadlessGame.waitUntil(() -> MileLiaGame.getSocialCache().getInventory().getItemCount(swap) == 0 && !grid.isAnimating()
                && "B".equals(grid.board.get(0).get(3).getLetterText()) && "A".equals(grid.board.get(1).get(3).getLetterText()), 60000));
    }
}
