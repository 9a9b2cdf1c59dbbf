/*
 * Builds the in-level pause panel by reusing the level intro panel with its Play button hidden. It
 * adds a give-up button that opens a GiveUpDialog for the same grid, and a settings icon that
 * opens the settings dialog. The panel closes on the back or left d-pad key, or by itself once the
 * game screen reports game over, and onClosed clears the screen's pause-dialog flag. Each frame,
 * isWithinBounds pins the settings icon to the top-right corner and centres the give-up button
 * across the panel's bottom edge.
 */
package com.brarito.control;

import com.badlogic.gdx.Input.Keys;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.MileLiaGame;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;
import app.screens.GameScreen;

public class GiveUpControl extends LevelIntroControl {

	public TextButton giveUpButton;
	public AnimatedButton resumeButton;
	
	public GiveUpControl(final DialogScreen scr, final LetterGridControl grid) {
		super(scr, grid.getLevel(), null);
		dimBackground = true;
		// The hidden Play button keeps its size, and the give-up button copies its height a few
		// lines below.
		playButton.reset();
		playButton.setVisible(false);
		// Without Play, closing the pause panel must not start the level again as the intro does.
		exitRequested = true;
		giveUpButton = new TextButton(this, assets.secondaryButton, 
				MileLiaGame.getString("Give_Up"),0.35f);
		giveUpButton.setTextColor(UiStyles.buttonStyleYellow);
		giveUpButton.setHeight(playButton.getHeight());
		giveUpButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl ctrl) {
				new GiveUpDialog(scr, grid);
				return true;
			}
		});
		giveUpButton.setFontScaleFactor(1.4f);
		resumeButton = new AnimatedButton(this, assets.settingsIcon, 0.13f);
		resumeButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl ctrl) {
				SettingsDialog.openSettings();
				return true;
			}
		});
	}
	
	@Override
	public void onClosed() {
		super.onClosed();
		// The parent must be a GameScreen, or this cast throws.
		GameScreen gs = (GameScreen)parent;
		gs.setPauseDialogShown(false);
	}
	
	@Override
	public CloseDirection getCloseDirection() {
		return CloseDirection.RIGHT;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.DPAD_LEFT) {
			this.requestClose();
		}
		// Every key is consumed, not only the two that close the panel.
		return true;
	}
	
	@Override
	public boolean isWithinBounds(float delta) {
		// The isClosing check stops a new close request on every frame while the closing animation
		// runs.
		if (((GameScreen)parent).isGameOver() && !isClosing()) {
			requestClose();
		}
		boolean ret = super.isWithinBounds(delta);
		resumeButton.setRight(getRight() - margin);
		resumeButton.setTop(getTop() - margin);
		giveUpButton.setX(getX() + (getWidth() - giveUpButton.getWidth())*0.5f);
		// Subtracting half the button's height puts its vertical centre on the panel's bottom
		// edge.
		giveUpButton.setY(getY() - giveUpButton.getHeight()*0.5f);
		return ret;
	}
	
}
