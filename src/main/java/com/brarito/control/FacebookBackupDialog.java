package com.brarito.control;

import app.assets.GamePrefs;
import app.assets.UiStyles;
import com.badlogic.gdx.Input;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.ControlListener;
import app.control.TextButton;
import app.screens.DialogScreen;

/**
 * Offer the user a backup by connecting to Facebook
 */
public class FacebookBackupDialog extends IconDialog {

	public TextButton noButton;
	public TextButton yesButton;
	public final float dialogPadding;

	public FacebookBackupDialog(DialogScreen parent) {
		super(parent, .96f, null, MileLiaGame.getString("Want_a_backup"),
				MileLiaGame.getString("Connect_to_Facebook_text"),
				IconLayout.NONE, true, false);

		noButton = new TextButton(this, skin.yellowButton, MileLiaGame.getString("No"), .3f);
		noButton.setTextColor(UiStyles.buttonStyleYellow);
		noButton.setFontScaleFactor(1.7f);
		noButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				requestClose();
				return true;
			}
		});
		yesButton = new TextButton(this, skin.blueButton, MileLiaGame.getString("Yes"), .3f);
		yesButton.setTextColor(UiStyles.buttonStyleBlue);
		yesButton.setFontScaleFactor(1.7f);
		// Keeps both buttons the same height.
		yesButton.setHeight(noButton.getHeight());
		yesButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				// Yes only starts connecting. isWithinBounds closes the dialog once a connection
				// exists.
				MileLiaGame.registerConnectionListener();
				return true;
			}
		});

		dialogPadding = Dialog.getMargin();
	}

	/**
	 * Create the Facebook dialog if the user is not connected yet and it may be shown.  Null if not
	 */
	public static FacebookBackupDialog tryCreate() {
		// already connected, so there is nothing to offer
		if (MileLiaGame.getFacebook().isConnected()) {
			return null;
		}

		if (!MileLiaGame.getGameServices().canConnect()) {
			return null;
		}

		// Each close raises the count, so the dialog needs one more completed level each time.
		// After being shown twice it needs at least 2 levels.
		if (MileLiaGame.getLevels().getLevelsCompleted() < GamePrefs.getFacebookConnectDialogCount()) {
			return null;
		}

		// passed all conditions, so return the dialog requesting the user connects to Facebook
		return new FacebookBackupDialog((DialogScreen)MileLiaGame.instance.getScreen());
	}

	/**
	 * Override onClosed so we can record the amount of times this dialog has been shown to the user
	 */
	@Override
	public void onClosed() {
		// The count rises on every close, including closes that follow a successful connection.
		super.onClosed();

		// increment the amount of times this dialog has been shown
		GamePrefs.incrementFacebookConnectDialogCount();
	}

	@Override
	public boolean keyDown(int keycode) {
		// back or left key closes the dialog
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT) {
			requestClose();
		}
		// Every key is consumed while this dialog is open.
		return true;
	}

	@Override
	public void centerOnScreen() {
		posX = getAnchorX(.5f);
		posY = getAnchorY(.5f);
	}

	@Override
	public float getTopPadding() {
		return LayoutManager.toPixels(.13f);
	}

	@Override
	public boolean isWithinBounds(float delta) {
		boolean b = super.isWithinBounds(delta);

		// move the buttons in position
		noButton.setY(getY() + dialogPadding);
		noButton.setX(getX() + dialogPadding);
		yesButton.setY(noButton.getY());
		yesButton.setRight(getRight() - dialogPadding);

		// close the dialog once the connection is made
		if (MileLiaGame.getFacebook().isConnected()) {
			// Close is requested on every update while connected, until the dialog is gone.
			requestClose();
		}

		return b;
	}
}
