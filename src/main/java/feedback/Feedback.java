package feedback;

import com.badlogic.gdx.Gdx;

import app.device.PreferenceSettings;

/**
 * Touch feedback for game events, given only when the player has vibration on.
 */
public class Feedback {

	/** A pop-up (achievement, reward) has appeared: a short buzz. */
	public static void popupShown() {
		if (PreferenceSettings.vibrateOn) Gdx.input.vibrate(50);
	}
}
