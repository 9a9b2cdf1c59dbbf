package com.brarito.control;

import app.assets.GamePrefs;
import app.control.DialogFilter;
import app.screens.DialogScreen;
import com.brarito.milelia.MileLiaGame;

public class AdvertQuestionDialog extends QuestionDialog
{
	public AdvertQuestionDialog(DialogScreen parentScreen) {
		super(parentScreen, 0.85f,
			MileLiaGame.getAssets().advertIcon,
			MileLiaGame.getString("Do_you_hate_adverts"),
			null,
			IconLayout.TOP);
	}

	/**
	 * The count is kept in GamePrefs. The dialog appears on the tenth call since the last reset,
	 * and the count then starts again.
	 */
	public static void showIfNeeded() {
		if (MileLiaGame.getAdvertsManager().isAdFree())
			//Do nothing if player has already bought ad-remover
			return;

		int hateAdsCount = GamePrefs.incrementHateAdsCount();
		//Show dialog every 10 counts
		if (hateAdsCount >= 10) {
			GamePrefs.resetHateAdsCount();

			//Show dialog and add listener
			AdvertQuestionDialog advertDialog = new AdvertQuestionDialog(
					(DialogScreen) MileLiaGame.instance.getScreen());
			advertDialog.addCloseListener(new DialogFilter() {
				@Override
				public boolean accepts(Dialog dialog) {
					if (advertDialog.getClickedButton() == ClickedButton.YES) {
						//Open remove ads dialog if player clicked "Yes"
						LevelResultControl.setupRemoveAdsButton(null);
					}
					return false;
				}
			});
		}
	}

	@Override
	public void centerOnScreen() {
		centerInParent();
	}
}
