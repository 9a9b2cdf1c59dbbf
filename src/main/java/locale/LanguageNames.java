package locale;

import com.solvetor.language.ILocalisation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The languages the game offers, with the letters of each and how often each letter goes into the
 * letter pool. The counts follow the tile sets of the usual word board games of each language.
 */
public class LanguageNames {

	/** Language codes in the order the game lists them. */
	public static final String[] CODES = {"de", "en", "es", "fr", "it", "pt", "ru"};

	/** One language: its own name, alphabet (letter index to character) and pool counts. */
	public static class LanguageData {
		public String name;
		public char[] letters;
		public int[] counts;
		/** Set when blank tiles may be played in this language. */
		public boolean flagged;
		public ILocalisation ordinals;

		public LanguageData(String name, String letters, int[] counts, boolean flagged) {
			this.name = name;
			this.letters = letters.toCharArray();
			this.counts = counts;
			this.flagged = flagged;
		}

		/** The number words (1st, 2nd...) of this language. */
		public ILocalisation asLocalisation() {
			return ordinals;
		}
	}

	/** @return a new map of every language, keyed by code */
	public static HashMap<String, LanguageData> languageMap() {
		HashMap<String, LanguageData> map = new HashMap<String, LanguageData>();
		map.put("de", new LanguageData("Deutsch", "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc",
				new int[] {5, 2, 2, 4, 15, 2, 3, 4, 6, 1, 2, 3, 4, 9, 3, 1, 1, 6, 7, 6, 6, 1, 1, 1, 1, 1, 1, 1, 1}, true));
		map.put("en", new LanguageData("English", "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
				new int[] {9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1}, true));
		map.put("es", new LanguageData("Espa\u00f1ol", "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ",
				new int[] {12, 2, 4, 5, 12, 1, 2, 2, 6, 1, 1, 4, 2, 5, 1, 9, 2, 1, 5, 6, 4, 5, 1, 1, 1, 1, 1}, true));
		map.put("fr", new LanguageData("Fran\u00e7ais", "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
				new int[] {9, 2, 2, 3, 15, 2, 2, 2, 8, 1, 1, 5, 3, 6, 6, 2, 1, 6, 6, 6, 6, 2, 1, 1, 1, 1}, true));
		map.put("it", new LanguageData("Italiano", "ABCDEFGHILMNOPQRSTUVZ",
				new int[] {14, 3, 6, 3, 11, 3, 2, 2, 12, 5, 5, 5, 15, 3, 1, 6, 6, 6, 5, 3, 2}, true));
		map.put("pt", new LanguageData("Portugu\u00eas", "ABC\u00c7DEFGHIJLMNOPQRSTUVXZ",
				new int[] {14, 3, 4, 2, 5, 11, 2, 2, 2, 10, 2, 5, 6, 4, 10, 4, 1, 6, 8, 5, 7, 2, 1, 1}, true));
		map.put("ru", new LanguageData("\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
				"\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f"
						+ "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f",
				new int[] {8, 2, 4, 2, 4, 9, 1, 2, 5, 1, 4, 4, 3, 5, 10, 4, 5, 5, 5, 4, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 2}, true));
		return map;
	}

	/** @return the language codes */
	public static Iterable<String> languageCodes() {
		ArrayList<String> codes = new ArrayList<String>();
		for (String code : CODES) {
			codes.add(code);
		}
		return codes;
	}

	/** @return the language's name in that language, or the code itself when it is unknown */
	public static String getDisplayName(String code) {
		LanguageData data = code == null ? null : languageMap().get(code.toLowerCase());
		return data == null ? code : data.name;
	}
}
