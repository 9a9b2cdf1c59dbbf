/*
 * Asks the player to confirm giving up the current game, with a message chosen from the grid's
 * state. The yes and no buttons record the answer in confirmed and then request close. onClosed
 * marks the game over on the parent GameScreen only when confirmed is true. The back and left keys
 * close without touching confirmed, so they count as declining unless yes was already released.
 * Button positions are refreshed in isWithinBounds, and centerOnScreen centres the dialog on the
 * grid rather than the screen.
 */
package com.brarito.control;

import com.badlogic.gdx.Input;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import app.assets.Lives;
import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import json.objects.storage.level.LevelStructure;

public class GiveUpDialog extends IconDialog {
    /**
     * Written by the button listeners and read once in onClosed; it stays false when the dialog is
     * closed by a key.
     */
    public boolean confirmed;
    public TextButton yesButton;
    public TextButton noButton;

    public GiveUpDialog(DialogScreen screen, final LetterGridControl grid) {
        super(screen, 0.9f, MileLiaGame.getAssets().iconDialogStyle,
                MileLiaGame.getString("Give_UpQ"),
                getDefeatMessage(grid), IconDialog.IconLayout.LEFT, true, false);

        // yes button
        yesButton = new TextButton(this, BaseControl.session.confirmImage, MileLiaGame.getString("Yes"), 0.26f);
        yesButton.setTextColor(UiStyles.buttonStyleYellow);
        yesButton.setFontScaleFactor(2f);
        yesButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                confirmed = true;
                requestClose();
                return true;
            }
        });

        // no button
        noButton = new TextButton(this, BaseControl.session.buttonImage, MileLiaGame.getString("No"), 0.26f);
        noButton.setTextColor(UiStyles.buttonStyleBlue);
        noButton.setFontScaleFactor(2f);
        // Gives both buttons the same height so they line up, since isWithinBounds puts them at
        // the same y.
        noButton.setHeight(yesButton.getHeight());
        noButton.addListener(new ControlListener() {
            @Override
            public boolean onRelease(BaseControl control) {
                confirmed = false;
                requestClose();
                return true;
            }
        });
    }

    /**
     * A grid that passes isLevelComplete(true) gets the end-game question. An incomplete GAME
     * level with life regeneration paused gets the lost-life wording. Anything else gets the plain
     * defeat question.
     */
    public static String getDefeatMessage(LetterGridControl grid) {
        // Regeneration is paused by the intro dialog's paid-life path, so this detects that a life
        // was spent on this play.
        boolean lostLife = grid.getLevel().levelType == LevelStructure.LevelType.GAME && Lives.isRegenPaused();
        if (grid.isLevelComplete(true)) {
            return MileLiaGame.getString("Are_you_sure_you_want_to_end_this_gameQ");
        } else {
            if (lostLife) {
                return MileLiaGame.getString("Have_you_really_been_defeatedQ_Lost_life");
            } else {
                return MileLiaGame.getString("Have_you_really_been_defeatedQ");
            }
        }
    }


    @Override
    public void onClosed() {
        if (confirmed) {
            ((GameScreen) parent).setGameOver(true);
        }

        super.onClosed();
    }

    @Override
    public Dialog.CloseDirection getCloseDirection() {
        return Dialog.CloseDirection.DOWN;
    }

    @Override
    public float getTopPadding() {
        return LayoutManager.toMinPixels(0.1f);
    }

    @Override
    public float getIconAlignment() {
        return 0.8f;
    }

    @Override
    public float getMessageOffset() {
        return LayoutManager.toMinPixels(0.1f);
    }

    @Override
    public boolean keyDown(int keycode) {
        // back or left key closes the dialog
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT) {
            requestClose();
        }
        // Returns true for every key, so all keys are treated as handled while this dialog
        // receives input.
        return true;
    }

    @Override
    public void centerOnScreen() {
        BaseControl grid = ((GameScreen) parent).getGrid();
        posX = grid.getX() + (grid.getWidth() - getWidth()) * 0.5f;
        posY = grid.getY() + (grid.getHeight() - getHeight()) * 0.5f;
    }

    @Override
    public boolean isWithinBounds(float mX) {
        // Skips layout while either button is still unassigned, as before the constructor has
        // created them.
        if (yesButton == null || noButton == null) {
            return true;
        }

        boolean result = super.isWithinBounds(mX);

        // Yes sits at the right margin and no at the left, both one margin above the dialog's
        // bottom.
        yesButton.setRight(getRight() - Dialog.getMargin());
        yesButton.setY(getY() + Dialog.getMargin());
        noButton.setX(getX() + Dialog.getMargin());
        noButton.setY(getY() + Dialog.getMargin());

        return result;
    }
}
