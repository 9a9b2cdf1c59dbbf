/*
 * Keeps the user's device settings in static fields that mirror one libGDX Preferences store.
 * loadSettings copies each stored key into its field, using a fixed default per key. Each setter
 * writes the key, flushes it, and only then updates the field. The getters read the fields alone,
 * so until loadSettings runs they return Java defaults: false, and null for language.
 */
package app.device;

import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;

import com.badlogic.gdx.Preferences;

public class PreferenceSettings {

	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static boolean wordHintsOn;
	public static boolean leftHanded;
	public static boolean googlePlayLogin;
	public static boolean showNotifications;
	public static boolean showLivesNotifications;
	public static String language;
	public static boolean includeSocialScores;

	/**
	 * Taken once when the class is first loaded; every read and write in this class goes through
	 * this store.
	 */
	public static Preferences prefs = GamePrefs.getPreferences();

	/**
	 * Fills a null language lazily from the platform's code in lower case, but returns it only
	 * when the language manager supports it. For example, a platform code "FR" is cached as "fr";
	 * if "fr" is unsupported the method returns "en" while the field keeps "fr".
	 */
	public static String getLanguage() {
		if(language == null) language = MileLiaGame.getPlatform().getLanguageCode().toLowerCase();
		if(MileLiaGame.getLanguageManager().isSupported(language)) return language;
		return "en";
	}

	public static boolean isGooglePlayLogin() {
		return googlePlayLogin;
	}

	public static boolean isIncludeSocialScores() {
		return includeSocialScores;
	}

	public static boolean isLeftHanded() {
		return leftHanded;
	}

	public static boolean isMusicOn() {
		return musicOn;
	}

	public static boolean isShowLivesNotifications() {
		return showLivesNotifications;
	}

	public static boolean isShowNotifications() {
		return showNotifications;
	}

	public static boolean isWordHintsOn() {
		return wordHintsOn;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static boolean isVibrateOn() {
		return vibrateOn;
	}

	public static void loadSettings(){
		musicOn = prefs.getBoolean("MUSIC_ON", true);
		soundOn = prefs.getBoolean("SOUND_ON", true);
		vibrateOn = prefs.getBoolean("VIBRATE_ON", false);
		wordHintsOn = prefs.getBoolean("WORD_HINTS_ON", true);
		leftHanded = prefs.getBoolean("LEFT_HANDED", false);
		googlePlayLogin = prefs.getBoolean("GOOGLE_PLAY_LOGIN", true);
		showNotifications = prefs.getBoolean("SHOW_NOTIFICATIONS", true);
		showLivesNotifications = prefs.getBoolean("SHOW_LIVES_NOTIFICATIONS", true);
		includeSocialScores = prefs.getBoolean("INCLUDE_SOCIAL_SCORES", true);
		// Unlike the boolean keys, this default is not fixed: with no saved value the field takes
		// the platform's lower-case language code, which may still be unsupported until
		// getLanguage filters it.
		language = prefs.getString("LANGUAGE", MileLiaGame.getPlatform().getLanguageCode().toLowerCase());
	}
	public static void setGooglePlayLogin(boolean on) {
		prefs.putBoolean("GOOGLE_PLAY_LOGIN", on);
		prefs.flush();
		googlePlayLogin = on;
	}
	public static void setIncludeSocialScores(boolean on) {
		prefs.putBoolean("INCLUDE_SOCIAL_SCORES", on);
		prefs.flush();
		includeSocialScores = on;
	}
	public static void setLanguage(String language) {
		prefs.putString("LANGUAGE", language);
		prefs.flush();
		PreferenceSettings.language = language;
		// The reset runs after the new value is saved and cached, so anything rebuilt during it
		// sees the new language.
		MileLiaGame.resetGame();
	}
	public static void setLeftHanded(boolean on) {
		prefs.putBoolean("LEFT_HANDED", on);
		prefs.flush();
		leftHanded = on;
	}
	public static void setMusicOn(boolean on) {
		prefs.putBoolean("MUSIC_ON", on);
		prefs.flush();
		musicOn = on;
	}
	public static void setShowLivesNotifications(boolean on) {
		prefs.putBoolean("SHOW_LIVES_NOTIFICATIONS", on);
		prefs.flush();
		showLivesNotifications = on;
	}
	public static void setShowNotifications(boolean on) {
		prefs.putBoolean("SHOW_NOTIFICATIONS", on);
		prefs.flush();
		showNotifications = on;
	}
	public static void setWordHintsOn(boolean on) {
		prefs.putBoolean("WORD_HINTS_ON", on);
		prefs.flush();
		wordHintsOn = on;
	}

	public static void setSoundOn(boolean on) {
		prefs.putBoolean("SOUND_ON", on);
		prefs.flush();
		soundOn = on;
	}

	public static void setVibrateOn(boolean on) {
		prefs.putBoolean("VIBRATE_ON", on);
		prefs.flush();
		vibrateOn = on;
	}

	/**
	 * Reads the same word-hints flag, so both names always agree.
	 */
	public static boolean isHintsOn() {
		return isWordHintsOn();
	}

	/**
	 * Reads the vibrate flag; there is no separate shake setting.
	 */
	public static boolean isShakeOn() {
		return isVibrateOn();
	}
}
