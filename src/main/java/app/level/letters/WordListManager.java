package app.level.letters;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import dictionary.WordDictionary;

import app.text.GdxUtils;
import app.util.Rng;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import json.objects.storage.level.LevelStructure;

import com.badlogic.gdx.Gdx;

import scoring.EnglishOrdinals;
import scoring.FrenchOrdinals;
import scoring.GermanOrdinals;
import scoring.ItalianOrdinals;
import language.LanguageUtils;
import scoring.PortugueseOrdinals;
import scoring.RussianOrdinals;
import scoring.SpanishOrdinals;

import locale.LanguageNames;

import com.badlogic.gdx.files.FileHandle;

import app.device.PreferenceSettings;

/**
 * Loads and maintains access to a word list, providing a key interface for supported languages.
 * <p>
 * Also provides the maps to help interpret scores of words and letters quickly.
 */
public class WordListManager {

	/** The mapping from the full list of languages to the language data. */
	public final HashMap<String, LanguageNames.LanguageData> languages;
	/** The currently selected language */
	public LanguageNames.LanguageData language;
	/** Set to true while the worker is running. */
	public boolean loading;
	
	/** A mapping of letters to indexes. */
	public HashMap<Character, Byte> letterIndex;
	/** The loaded word list */
	public WordDictionary wordList;

	/** The letter pool, to support random letter selection */
	public Array<Character> letterPool;

	/** The master set of weights for the language, based on letter distributions. */
	public int[] letterWeights;

	/** The tiers number for each letter in the language. */
	public int [] letterTiers;

	/**
	 * Construct a word list manager.
	 */
	public WordListManager() {
		this.languages = buildLanguages();
		this.loading = false;
	}

	/**
	 * Load all of the languages. This also sets the scoring 
	 * mechanism for all loaded languages.
	 * 
	 * @return		the built language set
	 */
	public static HashMap<String, LanguageNames.LanguageData> buildLanguages() {
		// Languages with no case below keep the scoring the map already holds.
		final HashMap<String, LanguageNames.LanguageData> languages = LanguageNames.languageMap();
		for (final String key : LanguageNames.languageCodes()) {
			final LanguageNames.LanguageData language = languages.get(key);
			switch (key) {
			case "de":
				language.ordinals = new GermanOrdinals();
				break;
			case "en":
				language.ordinals = new EnglishOrdinals();
				break;
			case "es":
				language.ordinals = new SpanishOrdinals();
				break;
			case "fr":
				language.ordinals = new FrenchOrdinals();
				break;
			case "it":
				language.ordinals = new ItalianOrdinals();
				break;
			case "pt":
				language.ordinals = new PortugueseOrdinals();
				break;
			case "ru":
				language.ordinals = new RussianOrdinals();
				break;
			}

			// The switch mutates the same object; this put stores it again under the same key.
			languages.put(key, language);
		}
		return languages;
	}

	/**
	 * Shuffles the entries of a letter list.
	 * 
	 * @param dict		the list to shuffle
	 */
	public static void shuffle(final Array<String> dict) {
		for (int i = 0; i < dict.size; ++i)
			dict.swap(Rng.nextInt(dict.size), i);
	}

	/**
	 * @param language		the language code, e.g. 'en', 'es'
	 * 
	 * @return		<code>true</code> if a word list is available, and <code>false</code> otherwise
	 */
	public static boolean isSupportedLanguage(final String language) {
		return wordListFile(language).exists();
	}

	/**
	 * Loads the word list of a language from its zip file.
	 *
	 * @param manager			the manager to load into
	 * @param language			the language to load
	 */
	public static void forwardLoad(final WordListManager manager, final String language) {
		manager.loadWordListFromZip(language);
	}

	/**
	 * Sets the new loading variable to the given value
	 * 
	 * @param manager		the modified object
	 * @param loading		the new loading status
	 * @return				the new loading status
	 */
	public static boolean setLoading(final WordListManager manager, final boolean loading) {
		return manager.loading = loading;
	}

	/**
	 * A basic pattern matcher, returning true if the word matches a pattern. Assumes word and pattern
	 * are the same length. A space in the pattern matches any character.
	 * 
	 * @param word					the word to check for a match
	 * @param pattern				the pattern to match
	 * @return						true if matches
	 */
	public static boolean matchesPattern(final String word, final String pattern) {
		// Only the word's length bounds the loop; a shorter pattern throws
		// StringIndexOutOfBoundsException, so callers must match lengths first, as matchWord does.
		final int length = word.length();
		for (int i = 0; i < length; ++i) {
			char c = word.charAt(i);
			final char patternC = pattern.charAt(i);
			if (patternC != ' ' && c != patternC)
				return false;
		}
		return true;
	}

	/**
	 * Returns pattern if it matches word, where spaces in word match any character.
	 * Return null otherwise.
	 * @param word		the word used as the pattern
	 * @param pattern	the text checked against it
	 * @return			pattern if matched and of the same length, otherwise null
	 */
	public static String matchWord(final String word, final String pattern) {
		if (word.length() != pattern.length())
			return null;
		// Arguments are passed swapped: word serves as the pattern, so matchWord("C T", "CAT")
		// returns "CAT".
		if (matchesPattern(pattern, word))
			return pattern;
		return null;
	}

	/**
	 * Given the number of letters and the score, compute an overall difficulty score.
	 * 
	 * @param letterScore			the difficulty score for the letters
	 * @param letterCount			the letter count
	 * @return						the score
	 */
	public static int difficultyScore(final int letterScore, final int letterCount) {
		// Length is squared: letter score 10 over 3 letters gives 90, over 6 letters 360; large
		// inputs can overflow int.
		return letterScore * letterCount * letterCount;
	}

	/**
	 * Normalizes a word through the loaded word list.
	 * 
	 * @param word		the word to sanitize
	 * @param replace	set to replace spaces with 'X' when no match is found
	 * @return			the sanitized word, or null
	 */
	public String normalizeWord(final String word, final boolean replace) {
		if (StringUtils.isEmpty(word))
			return null;
		final int len = word.length();
		// Lengths under 2 or over 15 skip the dictionary lookup entirely.
		if (len < 2 || len > 15) {
			if (replace)
				return word.replace(' ', 'X');
			else
				return null;
		}

		// Sanitize the word if possible. Otherwise replace the spaces with 'X'
		String sanitize = wordList.lookup(word);
		// Without replace, a word the dictionary does not know returns null.
		if (sanitize == null && replace)
			sanitize = word.replace(' ', 'X');
		return sanitize;
	}

	/**
	 * Verifies that a letter is existent in language.
	 * 
	 * @param letter
	 *        the letter to test
	 * @return true if the letter exists in the current language
	 */
	public boolean hasLetter(final char letter) {
		final Byte index = letterIndex.get(letter);
		// Byte indexes past 127 wrap negative in buildCharIndex; the >= 0 test treats those
		// letters as absent.
		return index != null && index >= 0;
	}

	/** @return		<code>true</code> if the list is loaded and ready. */
	public boolean isReady() {
		return wordList != null && ! loading;
	}

	/** @return		<code>true</code> if a word list is being loaded by a thread. */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * @param language		the language code to check, e.g. 'en'
	 * @return				<code>true</code> if the language is defined, and <code>false</code> otherwise
	 */
	public boolean isSupported(final String language) {
		return language != null && languages.containsKey(language.toLowerCase());
	}

	/**
	 * Attempts to load a word list from the given file. Errors are reported and
	 * otherwise ignored.
	 * 
	 * @param language		the language being loaded
	 * @param file			the file to load
	 * @param fromInternal		set when the file must be unpacked by the session
	 */
	public final void loadWordList(final String language, final FileHandle file, 
			final boolean fromInternal) {
		// A missing file returns silently, leaving the current language and word list as they
		// were.
		if (! file.exists()) {
			return;
		}

		try {
			// selectLanguage clears wordList first; if reading below throws, the language has
			// switched but wordList stays null, so isReady() is false.
			selectLanguage(language);
			buildCharIndex();
			final byte[] bytes;
			if (fromInternal)
				bytes = MileLiaGame.getPlatform().unzip(file).toByteArray();
			else
				bytes = file.readBytes();
			// The dictionary uses this.language, which may be the English fallback rather than the
			// requested code.
			wordList = new WordDictionary(bytes, this.language.letters, letterIndex);
			computeWeights();
		} catch (Exception e) {
			MileLiaGame.reportError(e, true);
		}
	}

	/**
	 * Loads the word dictionary for the given language.
	 * 
	 * @param language
	 *        the language to load
	 */
	public void loadLanguage(final String language) {
		final FileHandle file = wordListFile(language);
		loadWordList(language, file, false);
	}

	/**
	 * Loads the word list for a language using a worker thread.
	 * 
	 * @param language
	 *        the language to load
	 */
	public void loadLanguageInBackground(final String language) {
		// Set before queueing so isReady() is false from now on; the worker clears it after
		// loading, even when loadWordList has reported an exception.
		loading = true;
		MileLiaGame.getPlatform().runInBackground(new Runnable() {

			@Override
			public void run() {
				forwardLoad(WordListManager.this, language);
				setLoading(WordListManager.this, false);
				GdxUtils.requestRendering();
			}
		}, "loadWordListThreaded", true, false);
	}

	/** Computes the letter pool for the current language */
	public final void fillLetterPool(final boolean force) {
		// Without force an existing pool is kept, even from another language; selectLanguage
		// forces a rebuild.
		if (! force && letterPool != null)
			return;

		letterPool = new Array<Character>();
		// Each letter is added counts[i] times: counts {3,1} for {A,B} give A, A, A, B.
		for (int i = 0; i < language.letters.length; ++i) {
			final int count = language.counts[i];
			for (int j = 0; j < count; ++j)
				letterPool.add(language.letters[i]);
		}
	}

	/**
	 * Computes the tiers for each letter, from the most common letters to the rarest.
	 * Vowels are always tier 0. Should be used after filling the letter pool.
	 */
	public final void computeTiers() {
		// Indexed by letter index, not by sorted position.
		letterTiers = new int[language.counts.length];
		final Array<LetterCount> sortedCounts = sortedLetterCounts();

		float letterFraction = 0;
		for (int i = 0; i < sortedCounts.size; ++i) {
			final char letter = sortedCounts.get(i).letter;
			final byte index = letterIndex.get(letter);
			// The vowel test uses the preference language, not this.language; the two must agree
			// for tiers to follow the loaded letters.
			if (isVowel(PreferenceSettings.getLanguage(), letter)) {
				letterTiers[index] = 0;
			} else if (letterFraction < 0.7f) {
				letterTiers[index] = 1;
			} else if (letterFraction < 0.95f) {
				letterTiers[index] = 2;
			} else
				letterTiers[index] = 3;
			// Divides by the pool size, so the pool must be filled first; an empty pool makes the
			// fractions non-finite and pushes later consonants to tier 3.
			letterFraction += sortedCounts.get(i).count / (float) letterPool.size;
		}
	}

	/**
	 * @param language		the language
	 * @param letter		the letter to test
	 * @return				<code>true</code> if letter is a vowel
	 */
	public static boolean isVowel(final String language, final Character letter) {
		if (language.equals("ru"))
			return letter == '\u0410' ||
				letter == '\u0415' ||
				letter == '\u0418' ||
				letter == '\u041e' ||
				letter == '\u0423' ||
				letter == '\u042b' ||
				letter == '\u042e' ||
				letter == '\u042f';
		else
			return letter == 'A' ||
				letter == 'E' ||
				letter == 'I' ||
				letter == 'O' ||
				letter == 'U';
	}

	/**
	 * Selects a new language for future gameplay. Falls back to English if the
	 * language is not one of the known languages.
	 * 
	 * @param language
	 *        the language to load
	 */
	public void selectLanguage(final String language) {
		// Unknown codes, and null, fall back to "en".
		this.language = languages.get(language);
		// Cleared so isReady() is false until a dictionary for the new language is built.
		wordList = null;
		if (this.language == null)
			this.language = languages.get("en");
		buildCharIndex();
		fillLetterPool(true);
		computeWeights();
	}

	/**
	 * Compute the weights used by letters in the current language. 
	 * Weight is inversely proportional to the frequency of the letter.
	 */
	public final void computeWeights() {
		int total = 0;
		for (int i = 0; i < language.counts.length; ++i)
			total += language.counts[i] + 15;
		letterWeights = new int[language.counts.length];

		final int absolute = 30 * total;
		for (int i = 0; i < language.counts.length; ++i) {
			// Counts 5 and 45: total 20 + 60 = 80, absolute 2400; weights 2400/2/20/5 = 12 and
			// 2400/2/60/5 = 4.
			letterWeights[i] = Math.round(
					absolute / (float) letterWeights.length / (float) (language.counts[i] + 15) / 5);
		}
		// Tiers read letterIndex and letterPool, so this must follow buildCharIndex and
		// fillLetterPool, as in selectLanguage.
		computeTiers();
	}

	/**
	 * @return		the flagged status of the current language
	 */
	public boolean isBlankAllowed() {
		return language.flagged;
	}

	/**
	 * Encodes the letters of a word into letter indexes of the current language.
	 * 
	 * @param word			the word to encode
	 * @param array			the array to place the indexes, up to string length
	 */
	public void encodeWord(final String word, final byte [] array) {
		// The array needs at least word.length() slots; letters unknown to the language become -1.
		for (int i = 0; i < word.length(); ++i)
			array[i] = encodeLetter(word.charAt(i));
	}

	/** Constructs the character to index mapping for the active language. */
	public final void buildCharIndex() {
		letterIndex = new HashMap<Character, Byte>(language.letters.length);
		// A byte counter: a 129th letter would get -128, which indexOf and hasLetter treat as
		// unknown.
		byte index = 0;
		for (final Character c : language.letters)
			letterIndex.put(c, index++);
	}

	/**
	 * Returns the file for a word list of the given language.
	 *
	 * @param language		the language to map
	 * @return				the word list file
	 */
	public static FileHandle wordListFile(final String language) {
		return Gdx.files.internal("wordlist/" + language + ".dat");
	}

	/**
	 * Load the current word list from the language zip file.
	 * 
	 * @param language		the language being loaded
	 */
	public final void loadWordListFromZip(final String language) {
		final String zip = zipPath(language);
		final FileHandle file = MileLiaGame.getPlatform().getFile(zip);
		if (file.exists()) {
			loadWordList(language, file, true);
		}
	}

	/**
	 * Finds the words in an array of letter indexes that match words according to the
	 * current word list.
	 * 
	 * @param bytes		the bytes to search
	 * @param minLength	the minimum length required
	 * @param maxLength 	the maximum length to find
	 * @param maxMatches	the maximum number of matches
	 * @param counts		the counters to populate
	 */
	public void scoreWords(final byte[] bytes, final int minLength, final int maxLength, 
			final int maxMatches, final com.badlogic.gdx.utils.ObjectMap<Byte, Integer> counts) {
		wordList.findWords(bytes, minLength, maxLength, maxMatches, counts);
	}

	/**
	 * Compute the index of a letter in the current language.
	 * 
	 * @param letter	the letter to find
	 * @return			the index of the letter, or -1 if unknown
	 */
	public byte encodeLetter(final char letter) {
		final Byte i = letterIndex.get(letter);
		if (i == null || i < 0)
			return -1;
		return i;
	}

	/**
	 * Computes the letter for given index.
	 * 
	 * @param index		the index of letter
	 * @return			corresponding letter
	 */
	public char charOf(final byte index) {
		return language.letters[index];
	}

	/** @return		the data of the currently selected language */
	public LanguageNames.LanguageData getLanguage() {
		return language;
	}

	/**
	 * @param language		the language to use
	 * @return				the path to a zip file for a language, or the English one if unsupported
	 */
	public String zipPath(final String language) {
		// The support check ignores case and the path uses the lower-cased code; anything
		// unsupported, including null, maps to English.
		return isSupported(language) ? 
				"wordlist/" + language.toLowerCase() + ".zip" : "wordlist/en.zip";
	}

	/**
	 * @param type		the type of level
	 * @return			the default difficulty for this level type in the current language
	 */
	public float getDifficultyScale(final LevelStructure.LevelTypeGroup type) {
		return LevelStructure.getDefaultDifficultyForLanguage(PreferenceSettings.getLanguage(), type);
	}

	/** 
	 * @param letter	the letter to test
	 * @return			the tier associated with the letter, or 0 if letter unknown 
	 */
	public int getTier(final char letter) {
		// Digits '1' to '4' are read as tiers 0 to 3 before any letter lookup: '3' gives 2.
		if (letter >= '1' && letter <= '4')
			return Integer.parseInt(Character.toString(letter)) - 1;
		final Byte i = letterIndex.get(letter);
		if (i == null || i < 0)
			return 0;
		return letterTiers[i];
	}

	/**
	 * @param language	the language to look up
	 * @return			the display name of the given language.
	 */
	public String getDisplayName(final String language) {
		// A code missing from the map throws NullPointerException.
		return languages.get(language).name;
	}

	/**
	 * Get a random letter for the level, taking into account the weight of letters.
	 * 
	 * @return		a random letter
	 */
	public char randomLetter() {
		return randomLetterOfTier(-1);
	}

	/**
	 * Get a random letter of the given tier.
	 * 
	 * @param tier		the tier of the desired letter, or -1 for any tier
	 * @return			a random letter of the given tier
	 */
	public char randomLetterOfTier(final int tier) {
		char letter;
		do {
			// Draws from the pool, so letters come up in proportion to their counts; the loop
			// never ends if no pooled letter has the requested tier.
			letter = letterPool.get(Rng.nextInt(letterPool.size));
		} while (tier > -1 && getTier(letter) != tier);
		return letter;
	}

	/**
	 * Constructs a shuffled array of labels, one for each letter in the letter pool.
	 * 
	 * @return			the labels, in a shuffled state
	 */
	public Array<String> buildLetterList() {
		// Reuses any existing pool rather than rebuilding it.
		fillLetterPool(false);
		final Array<String> bubbleLabels = new Array<String>(letterPool.size);
		for (int i = 0; i < letterPool.size; ++i)
			bubbleLabels.add(letterPool.get(i).toString());
		shuffle(bubbleLabels);
		return bubbleLabels;
	}

	/**
	 * Gets the weight of the letter with the given index in the current language.
	 * 
	 * @param letterIndex		the index of the letter
	 * @return					the letter weight, or 0 if unknown
	 */
	public int letterWeight(final byte letterIndex) {
		// The -1 from indexOf maps to weight 0.
		if (letterIndex < 0)
			return 0;
		// A runtime failure here is reported rather than thrown, and the letter weighs 0.
		try {
			return letterWeights[letterIndex];
		} catch (RuntimeException e) {
			MileLiaGame.reportError(e, false);
		}
		return 0;
	}

	/**
	 * Gets the weight of the letter.
	 * 
	 * @param letter	the letter to get the weight of
	 * @return			the weight of the letter
	 */
	public int letterWeightOf(final char letter) {
		final Byte i = letterIndex.get(letter);
		if (i == null || i < 0)
			return 0;
		return letterWeights[i];
	}

	/**
	 * Computes the score for a particular word. This is heavily weighted by the
	 * number of letters and the uncommonness of its letters.
	 * 
	 * @param word				the word to score
	 * @return					its relative score
	 */
	public int wordScore(final String word) {
		int total = 0;
		for (final char c : word.toCharArray())
			total += letterWeightOf(c);
		// Uses the full word length, so letters unknown to the language still raise the squared
		// factor.
		return difficultyScore(total, word.length());
	}

	/**
	 * Computes the score for a letter sequence.
	 * 
	 * @param sequence			the sequence of letters to score
	 * @param len				the length of the string
	 * @return					its relative score
	 */
	public int scoreWord(final byte[] sequence, final int len) {
		int total = 0;
		for (int i = 0; i < len; ++i)
			total += letterWeight(sequence[i]);
		return difficultyScore(total, len);
	}

	/** @return		the master set of letters and counts for the current language, most common first */
	public final Array<LetterCount> sortedLetterCounts() {
		final Array<LetterCount> set = new Array<LetterCount>(true, language.counts.length);
		for (int i = 0; i < language.counts.length; ++i)
			set.add(new LetterCount(language.letters[i], language.counts[i]));
		set.sort(new Comparator<LetterCount>() {

			@Override
			public int compare(final LetterCount o1, final LetterCount o2) {
				// Descending by count, most common first.
				return o2.count - o1.count;
			}
		});
		return set;
	}

	/**
	 * @return		the languages available to load, sorted by display name, mapped by key
	 */
	public Array<String> getLanguages() {
		final HashMap<String, String> map = new HashMap<String, String>();
		final ArrayList<String> langaugeNames = new ArrayList<String>();
		for (final String language : languages.keySet()) {
			// Keyed by localized name, so two codes sharing a name collapse into one entry.
			map.put(LanguageUtils.localizedName(language), language);
			langaugeNames.add(LanguageUtils.localizedName(language));
		}
		Collections.sort(langaugeNames);

		final Array<String> languages = new Array<String>(true, 16);
		for (final String name : langaugeNames)
			languages.add(map.get(name));
		return languages;
	}

	/**
	 * @return			the word list, or null if no languages loaded
	 */
	public WordDictionary getDictionary() {
		return wordList;
	}

	/**
	 * Normalizes a word, replacing spaces when the store setting asks for it.
	 * 
	 * @param word				the word to normalize
	 * @return					the sanitized word
	 */
	public String sanitizeWord(final String word) {
		// The store flag decides whether unknown words get spaces replaced or come back null.
		return normalizeWord(word, MileLiaGame.isAmazonStore());
	}

}
