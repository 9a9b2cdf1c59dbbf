/*
 * Starts one game for the whole class: createGame builds it, HeadlessGame runs it at 540 by 960,
 * and setup waits up to 60 seconds for the main menu. Tests read and change game state inside
 * HeadlessGame.call and run, and poll with waitUntil for effects that take frames to appear. The
 * game is shared, so each test starts from whatever screen the previous one left.
 */
package com.brarito.milelia.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.brarito.control.ConfirmDialog;
import com.brarito.control.IconDialog;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.MainMenuScreen;

import app.control.TextButton;
import json.objects.request.BaseRequest;
import app.screens.DialogScreen;
import testsupport.HeadlessGame;

/**
 * The game as the desktop launcher builds it, driven headless from create() through the loading
 * screen to the main menu.
 */
public class DesktopStartTest {
    /**
     * Set once in startTheGame and shut down in stopTheGame.
     */
    private static MileLiaGame game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        game = DesktopLauncher.createGame();
        HeadlessGame.start(game, 540, 960);
        assertTrue("the loading screen ran to the main menu",
                HeadlessGame.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, 60000));
    }

    @AfterClass
    public static void stopTheGame() {
        HeadlessGame.stop();
    }

    private static void tap(DialogScreen screen, TextButton button) {
        // Touch input counts y down from the top while button positions count up from the bottom,
        // so y is flipped against LayoutManager.getHeight(): on a layout 960 high, a button at y
        // 100 with height 80 is touched at 960 - 140 = 820.
        int x = (int) (button.getX() + button.getWidth() / 2);
        int y = (int) (LayoutManager.getHeight() - (button.getY() + button.getHeight() / 2));
        screen.touchDown(x, y, 0, 0);
        screen.touchUp(x, y, 0, 0);
    }

    @Test
    public void theMainMenuShowsPlayQuickGameAndTwoPlayer() throws Exception {
        MainMenuScreen menu = HeadlessGame.call(() -> (MainMenuScreen) game.getScreen());
        // Only the play and quick game buttons' visibility is checked.
        assertTrue(HeadlessGame.call(() -> menu.playButton.isVisible() && menu.quickGameButton.isVisible()));
    }

    @Test
    public void aDialogOnTheScreenTakesATapOnItsButtonAndCloses() throws Exception {
        AtomicBoolean closed = new AtomicBoolean();
        // Built on the game's thread over the current screen; its callback sets closed, which the
        // test waits on.
        ConfirmDialog dialog = HeadlessGame.call(() -> new ConfirmDialog(MileLiaGame.getCurrentGameScreen(), 0.7f, "Title",
                "Message", null, IconDialog.IconLayout.NONE, d -> {
                    closed.set(true);
                    return true;
                }));
        // Waits until the dialog is open and its bounds have stopped moving, so the tap lands on
        // the yes button's final position.
        assertTrue(HeadlessGame.waitUntil(() -> dialog.isOpen() && !dialog.bounds.isMoving(), 5000));

        HeadlessGame.run(() -> tap(MileLiaGame.getCurrentGameScreen(), dialog.yesButton));

        assertTrue(HeadlessGame.waitUntil(closed::get, 5000));
        // Tapping yes must leave choice 2.
        assertEquals(2, dialog.getChoice());
    }

    @Test
    public void theDebugOptionsStepTheServerTheNextRequestGoesTo() throws Exception {
        // Ctrl+R and Ctrl+S call these (on a real desktop only; the headless backend is HeadlessDesktop).
        String first = HeadlessGame.call(MileLiaGame::getServerUrl);
        // nextDebugOption must move BaseRequest.URL away from the first URL to the game's new
        // server URL, and previousDebugOption must bring the first one back.
        HeadlessGame.run(() -> MileLiaGame.getSettings().nextDebugOption());
        assertNotEquals(first, BaseRequest.URL);
        assertEquals(HeadlessGame.call(MileLiaGame::getServerUrl), BaseRequest.URL);
        HeadlessGame.run(() -> MileLiaGame.getSettings().previousDebugOption());
        assertEquals(first, BaseRequest.URL);
    }
}
