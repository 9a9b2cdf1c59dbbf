package language;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;

import java.util.Locale;

import app.device.PreferenceSettings;
import locale.LanguageNames;
import util.StringUtils;

/**
 * Language helpers. Text in level and tutorial files may hold one value per language, written as
 * "en:HOUSE,fr:MAISON" (see StringUtils.getStringForLanguage); these helpers read the value of the
 * language the player has chosen.
 */
public class LanguageUtils {

	/** @return the name of the language in the player's language, e.g. "French" for "fr" in English */
	public static String localizedName(String code) {
		String name = new Locale(code).getDisplayLanguage(new Locale(PreferenceSettings.getLanguage()));
		return StringUtils.isEmpty(name) ? LanguageNames.getDisplayName(code) : name;
	}

	/** @return the value of per-language text for the current language */
	public static String localise(String text) {
		return StringUtils.getStringForLanguage(text, PreferenceSettings.getLanguage());
	}

	/** @return the value of per-language text for the current language as a number, 1 when none */
	public static float toFloat(String text) {
		return StringUtils.getFloatForLanguage(text, PreferenceSettings.getLanguage());
	}

	/** @return the word of per-language text for the current language, upper case as on the tiles */
	public static String normalize(String text) {
		String word = localise(text);
		return word == null ? null : word.toUpperCase(new Locale(PreferenceSettings.getLanguage()));
	}

	/** @return the flag shown for the language; English has the joint US and UK flag */
	public static TextureRegion getLanguageIcon(String code) {
		String key = code.toLowerCase();
		if (key.equals("en")) {
			key = "us-uk";
		}
		return MileLiaGame.getAssets().flagRegions.get(key);
	}

	/** @return the language's name in that language, as the language list shows it */
	public static String getLanguageLabel(String code) {
		return LanguageNames.getDisplayName(code);
	}

	public static boolean isCurrentLanguage(String code) {
		return PreferenceSettings.getLanguage().equalsIgnoreCase(code);
	}
}
