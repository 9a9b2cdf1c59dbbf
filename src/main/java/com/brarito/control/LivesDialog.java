package com.brarito.control;

import app.assets.GamePrefs;
import app.assets.Lives;
import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.adverts.AdvertsManager;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.IconControl;
import app.device.PreferenceSettings;
import app.screens.DialogScreen;
import app.text.OutlinedFont;

import java.util.ArrayList;

/**
 * Store dialog showing the player's lives, with an option to be notified when they are full
 */
public class LivesDialog extends StoreDialog{

	/** The localized text for the lives notification checkbox */
	public final String notifyLabel;

	/** The checkbox for setting whether to notify user when lives are full, visible only when lives regenerate */
	public IconControl notifyCheckbox;

	public LivesDialog(DialogScreen parent, String title, DialogFilter listener) {
		this(parent, title);
		addCloseListener(listener);
	}

	public LivesDialog(DialogScreen parent, String title) {
		super(parent, title, null, MileLiaGame.getAssets().livesImage, .9f, .92f);

		notifyLabel = MileLiaGame.getString("Notify_me_when_lives_are_full");

		setItems(buildOptions());

		// set the state of the notify lives checkbox to the setting that we are holding between sessions
		notifyCheckbox = new IconControl(this, .1f);
		// The checkbox starts from the preference kept between sessions.
		notifyCheckbox.setToggled(PreferenceSettings.isShowLivesNotifications());
		notifyCheckbox.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				if (notifyCheckbox.isToggled()) {
					PreferenceSettings.setShowLivesNotifications(true);

					// Turning notifications on schedules the lives-full notification straight
					// away.
					onNotifyEnabled(LivesDialog.this);
				}
				else {
					PreferenceSettings.setShowLivesNotifications(false);

					// Turning notifications off cancels any notification that is already
					// scheduled.
					onNotifyDisabled(LivesDialog.this);
				}
				return true;
			}
		});

		// only show the checkbox when lives are regenerating and notifications are available
		if (GamePrefs.updateFreePlayTime(false) || Lives.regenLives() >= Lives.MAX_LIVES
							|| !MileLiaGame.getSettings().notificationsEnabled()) {
			// The checkbox is hidden during free play, when lives are already full, or when
			// notifications are off. A hidden checkbox also stops showLivesFullMessage from
			// scheduling anything.
			notifyCheckbox.setVisible(false);
		}

		if (notifyCheckbox.isVisible()) {
			// additional height to accommodate the notification checkbox
			setHeight(LayoutManager.toPixels(.83f));
		}
		else {
			// Without the checkbox the dialog is 0.1 layout units shorter.
			setHeight(LayoutManager.toPixels(.73f));
		}

		// recalculate the bounds for the new height
		layout();

		// schedule the lives full notification if it is enabled
		showLivesFullMessage();

		MileLiaGame.getAdvertsManager().reset();
	}

	@Override
	public void onClosed() {
		// While lives are below the maximum and free play is not active, closing reminds the
		// player about free play when no lives are left and reschedules the notification.
		// Otherwise any pending notification is cancelled.
		if (Lives.regenLives() < Lives.MAX_LIVES && !GamePrefs.updateFreePlayTime(false)) {
			if (Lives.regenLives() == 0) {
				IconDialog.show(skin.livesIcon, MileLiaGame.getString("Keep_PlayingQ"),
									MileLiaGame.getString("You_can_play_xxx_for_free_while_waiting_for_lives"),
									IconDialog.IconLayout.LEFT, .95f, true, true);
			}
			showLivesFullMessage();
		}
		else {
			startFreePlay();
		}

		// The base close handling runs last, after the notification has been scheduled or
		// cancelled.
		super.onClosed();
	}

	public static void onNotifyEnabled(LivesDialog livesDialog) {
		livesDialog.showLivesFullMessage();
	}

	public static void onNotifyDisabled(LivesDialog livesDialog) {
		livesDialog.startFreePlay();
	}

	@Override
	public void renderWithAlpha(SpriteBatch batch, float parentAlpha) {
		super.renderWithAlpha(batch, parentAlpha);

		// render the main body text
		OutlinedFont font = skin.bodyFont;
		font.setStyle(UiStyles.wideTileStyle);
		font.drawWrapped(batch, describeLives(), bounds.rect.x + Dialog.getMargin(),
				getTop() - LayoutManager.toPixels(.15f), getContentWidth(), 1, false);

		// render the notification text
		if (notifyCheckbox.isVisible()) {
			// The label is wrapped to 78% of the dialog width and placed beside the checkbox,
			// vertically centred on it.
			GlyphLayout layout = font.measureWrapped(notifyLabel, 0.78f * getWidth());
			font.drawAligned(batch, notifyLabel, notifyCheckbox.getRight() + layout.height * .5f,
					notifyCheckbox.getY() + layout.height + (notifyCheckbox.getHeight() - layout.height) * .5f);
		}
	}

	@Override
	public boolean isWithinBounds(float delta) {
		super.isWithinBounds(delta);

		// position things relative to the dialog position and not the screen
		notifyCheckbox.setX(getX() + Dialog.getMargin());
		notifyCheckbox.setY(getY() + Dialog.getMargin());

		return true;
	}

	@Override
	public float getTopPadding() {
		// Negative padding pulls the content up into the dialog's top area.
		return -LayoutManager.toPixels(.16f);
	}

	public final void startFreePlay() {
		// Id 1 must match the id used by scheduleNotification in showLivesFullMessage.
		MileLiaGame.getSettings().cancelNotification(1);
	}

	public final String describeLives() {
		// A count of 1 gets singular text and 0 shows the countdown to the next life. Any other
		// count, including counts above the maximum, uses the plural text.
		switch (Lives.regenLives()) {
			case 1:
				return MileLiaGame.getString("You_have_1_life_remaining");
			case 0:
				return MileLiaGame.getFormattedString("Next_free_life_in_{0}", Lives.getCountdownText().toString());
			default:
				return MileLiaGame.getFormattedString("You_have_{0}_lives_remaining", Lives.regenLives());
		}
	}

	public final String[] buildOptions() {
		ArrayList<String> arr = new ArrayList<>();
		arr.add("free_play_24");
		arr.add("ten_lives");

		// the rewarded video option is only offered when adverts are active
		if (AdvertsManager.isEnabledStatic()) {
			arr.add("rewarded_video_one_life");
		}
		return arr.toArray(new String[arr.size()]);
	}

	/**
	 * This needs notifyCheckbox to exist. The constructor calls it only after creating the
	 * checkbox.
	 */
	public final void showLivesFullMessage() {
		// tell them when the lives are full, if they enabled it from the lives dialog
		if (notifyCheckbox.isVisible() && notifyCheckbox.isToggled() && Lives.regenLives() < Lives.MAX_LIVES) {

			// schedule a notification for when all the lives have regenerated
			MileLiaGame.getSettings().scheduleNotification(Lives.getTimeUntilFull(), 1,
					MileLiaGame.getString("Lives_Full"), MileLiaGame.getString("You_have_a_full_set_of_lives"));
		}
	}

}
