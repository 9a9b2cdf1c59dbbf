package email;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Remembers the e-mail address the game server holds for the player's account.
 */
public class EmailRegistrar {

	public static final String PREFS = "MileLiaPrefs";
	public static final String KEY = "email";

	/** Stores the address when it differs from the one already stored. */
	public static void register(String email) {
		if (email == null || Gdx.app == null) return;
		Preferences prefs = Gdx.app.getPreferences(PREFS);
		if (email.equals(prefs.getString(KEY, null))) return;
		prefs.putString(KEY, email);
		prefs.flush();
	}

	/** The stored address, or null when none was registered. */
	public static String getEmail() {
		return Gdx.app == null ? null : Gdx.app.getPreferences(PREFS).getString(KEY, null);
	}
}
