/*
 * An error dialog for an incorrect app version, with Update and Close buttons. When the dialog
 * closes, its filter checks the ConfirmDialog choice and calls the settings' rateApp for choice 2.
 * showIncorrectVersion creates the dialog through Gdx.app.postRunnable, so it can be called from
 * any thread and the dialog is built on the render thread.
 */
package com.brarito.control;

import app.control.DialogFilter;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import com.brarito.milelia.MileLiaGame;

public class VersionErrorDialog extends ConfirmDialog {

	public VersionErrorDialog(DialogScreen parent) {
		super(parent,
				0.85f,
				MileLiaGame.getString("Error"),
				MileLiaGame.getString("Incorrect_Version"),
				BaseControl.assets.errorIcon,
				IconDialog.IconLayout.LEFT,
				new DialogFilter() {

					@Override
					public boolean accepts(Dialog dialog) {
						if (dialog instanceof ConfirmDialog) {
							if (((ConfirmDialog) dialog).getChoice() == 2) {
								MileLiaGame.getSettings().rateApp();
							}
						}
						// Returning true lets the close go ahead whichever button was chosen.
						return true;
					}

				});

		yesButton.setText(MileLiaGame.getString("Update"));
		noButton.setText(MileLiaGame.getString("Close"));
	}	

	public static void showIncorrectVersion(final DialogScreen screen) {
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {				
				new VersionErrorDialog(screen);					
			}

		});
	}
}
