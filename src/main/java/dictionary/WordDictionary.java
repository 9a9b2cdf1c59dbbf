package dictionary;

import com.badlogic.gdx.utils.ObjectMap;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;

/**
 * The word list of one language, held as a prefix tree over the language's letter indexes.
 * <p>
 * The list file is UTF-8 text with one word a line. Words are upper-cased; a letter the alphabet
 * lacks is read without its accent (so "É" counts as "E" where the alphabet has no "É"), and a
 * word that still holds a letter outside the alphabet, or is shorter than 2 or longer than 15
 * letters, is left out. In the byte form of a word, -1 stands for a blank tile and matches any
 * letter; bit 0x80 on a letter marks the end of a word.
 */
public class WordDictionary {

	public static final int MIN_LENGTH = 2;
	public static final int MAX_LENGTH = 15;
	public static final byte BLANK = -1;
	public static final int WORD_END = 0x80;

	/** The alphabet, letter index to character. */
	public final char[] letters;
	/** Character to letter index. */
	public final HashMap<Character, Byte> letterIndex;

	/** Node 0 is the root. Each node has the letter leading to it, its parent, first child and next sibling. */
	public byte[] nodeLetter = new byte[1024];
	public int[] parent = new int[1024];
	public boolean[] nodeWord = new boolean[1024];
	public int[] firstChild = new int[1024];
	public int[] nextSibling = new int[1024];
	public int nodeCount = 1;
	public int wordCount;

	public WordDictionary(byte[] data, char[] letters, HashMap<Character, Byte> letterIndex) {
		this.letters = letters;
		this.letterIndex = letterIndex;
		parent[0] = -1;
		firstChild[0] = -1;
		nextSibling[0] = -1;
		byte[] buf = new byte[MAX_LENGTH];
		String text = new String(data, StandardCharsets.UTF_8);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			int len = encodeEntry(text.substring(start, end).trim(), buf);
			if (len > 0) {
				add(buf, len);
			}
			start = end + 1;
		}
	}

	/** Encodes one line of the list into buf; returns its length, or 0 when the word is left out. */
	public final int encodeEntry(String line, byte[] buf) {
		if (line.isEmpty() || line.charAt(0) == '#') {
			return 0;
		}
		String word = line.toUpperCase(Locale.ROOT);
		if (word.length() < MIN_LENGTH || word.length() > MAX_LENGTH) {
			return 0;
		}
		for (int i = 0; i < word.length(); i++) {
			Byte index = letterIndex.get(word.charAt(i));
			if (index == null) {
				String plain = Normalizer.normalize(word.substring(i, i + 1), Normalizer.Form.NFD);
				index = letterIndex.get(plain.charAt(0));
			}
			if (index == null || index < 0) {
				return 0;
			}
			buf[i] = index;
		}
		return word.length();
	}

	/** Adds a word in byte form. */
	public final void add(byte[] word, int len) {
		int node = 0;
		for (int i = 0; i < len; i++) {
			int child = findChild(node, word[i]);
			if (child < 0) {
				child = newNode(node, word[i]);
			}
			node = child;
		}
		if (!nodeWord[node]) {
			nodeWord[node] = true;
			wordCount++;
		}
	}

	public final int findChild(int node, byte letter) {
		for (int child = firstChild[node]; child >= 0; child = nextSibling[child]) {
			if (nodeLetter[child] == letter) {
				return child;
			}
		}
		return -1;
	}

	public final int newNode(int parent, byte letter) {
		if (nodeCount == nodeLetter.length) {
			int size = nodeCount * 2;
			nodeLetter = java.util.Arrays.copyOf(nodeLetter, size);
			this.parent = java.util.Arrays.copyOf(this.parent, size);
			nodeWord = java.util.Arrays.copyOf(nodeWord, size);
			firstChild = java.util.Arrays.copyOf(firstChild, size);
			nextSibling = java.util.Arrays.copyOf(nextSibling, size);
		}
		int node = nodeCount++;
		nodeLetter[node] = letter;
		this.parent[node] = parent;
		nodeWord[node] = false;
		firstChild[node] = -1;
		nextSibling[node] = firstChild[parent];
		firstChild[parent] = node;
		return node;
	}

	/**
	 * Looks a typed word up, spaces standing for blank tiles.
	 *
	 * @return the dictionary's word with the blanks filled in, or null when no word matches
	 */
	public String lookup(String word) {
		if (word == null || word.length() < MIN_LENGTH || word.length() > MAX_LENGTH) {
			return null;
		}
		byte[] buf = new byte[word.length()];
		for (int i = 0; i < buf.length; i++) {
			char c = Character.toUpperCase(word.charAt(i));
			if (c == ' ') {
				buf[i] = BLANK;
			} else {
				Byte index = letterIndex.get(c);
				if (index == null || index < 0) {
					return null;
				}
				buf[i] = index;
			}
		}
		int end = matchWord(0, buf, 0, buf.length);
		if (end < 0) {
			return null;
		}
		char[] chars = new char[buf.length];
		for (int i = chars.length - 1; i >= 0; i--, end = parent[end]) {
			chars[i] = letters[nodeLetter[end]];
		}
		return new String(chars);
	}

	/** Depth-first match of buf[depth..len) below node; returns the node of the whole word, or -1. */
	public final int matchWord(int node, byte[] buf, int depth, int len) {
		if (depth == len) {
			return nodeWord[node] ? node : -1;
		}
		for (int child = firstChild[node]; child >= 0; child = nextSibling[child]) {
			if (buf[depth] == BLANK || nodeLetter[child] == buf[depth]) {
				int end = matchWord(child, buf, depth + 1, len);
				if (end >= 0) {
					return end;
				}
			}
		}
		return -1;
	}

	/**
	 * Tests whether buf[0..len) starts any word. The walk starts at node start with the first
	 * startLen letters taken as already matched (0 and 0 start at the root).
	 *
	 * @param wordOnly set to accept the prefix only when it is a whole word itself
	 * @return null when no word starts so; otherwise the letters with the blanks filled in, with
	 *         bit 0x80 set on the last one when the prefix is a whole word
	 */
	public byte[] lookup(byte[] buf, int len, int start, int startLen, boolean wordOnly) {
		int end = matchPrefix(start, buf, startLen, len);
		if (end < 0 || (wordOnly && !nodeWord[end])) {
			return null;
		}
		byte[] path = new byte[len];
		System.arraycopy(buf, 0, path, 0, startLen);
		for (int i = len - 1, n = end; i >= startLen; i--, n = parent[n]) {
			path[i] = nodeLetter[n];
		}
		if (nodeWord[end] && len > 0) {
			path[len - 1] |= WORD_END;
		}
		return path;
	}

	/**
	 * Finds the node reached by buf[depth..len) below node, preferring one that ends a word when
	 * blanks allow several; -1 when there is none.
	 */
	public final int matchPrefix(int node, byte[] buf, int depth, int len) {
		if (depth == len) {
			return node;
		}
		int found = -1;
		for (int child = firstChild[node]; child >= 0; child = nextSibling[child]) {
			if (buf[depth] == BLANK || nodeLetter[child] == buf[depth]) {
				int end = matchPrefix(child, buf, depth + 1, len);
				if (end >= 0 && (found < 0 || (nodeWord[end] && !nodeWord[found]))) {
					found = end;
					if (nodeWord[end]) {
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Collects the letters that can follow word[0..len): each maps to its node; the letter with bit
	 * 0x80 set maps to the node of a word that ends with it. A blank maps under -1, which also
	 * stands for "a word ends here" whatever letter the blank takes.
	 */
	public void findNextLetters(byte[] word, int start, int startLen, int len, ObjectMap<Byte, Integer> parts) {
		collectNext(start, word, startLen, len, parts);
	}

	public final void collectNext(int node, byte[] word, int depth, int len, ObjectMap<Byte, Integer> parts) {
		if (depth == len) {
			for (int child = firstChild[node]; child >= 0; child = nextSibling[child]) {
				parts.put(nodeLetter[child], child);
				if (nodeWord[child]) {
					parts.put((byte) (nodeLetter[child] | WORD_END), child);
				}
			}
			return;
		}
		for (int child = firstChild[node]; child >= 0; child = nextSibling[child]) {
			if (word[depth] == BLANK || nodeLetter[child] == word[depth]) {
				collectNext(child, word, depth + 1, len, parts);
			}
		}
	}

	/**
	 * Counts the words that can be spelt from the given letters (each used once, -1 as a blank),
	 * by length: counts maps the length to the number of words. Stops after maxMatches words.
	 */
	public void findWords(byte[] letters, int minLen, int maxLen, int maxMatches, ObjectMap<Byte, Integer> counts) {
		boolean[] used = new boolean[letters.length];
		int[] found = {0};
		findWordsFrom(0, 0, letters, used, minLen, maxLen, maxMatches, counts, found);
	}

	public final void findWordsFrom(int node, int depth, byte[] letters, boolean[] used, int minLen, int maxLen,
			int maxMatches, ObjectMap<Byte, Integer> counts, int[] found) {
		if (depth >= maxLen) {
			return;
		}
		for (int child = firstChild[node]; child >= 0 && found[0] < maxMatches; child = nextSibling[child]) {
			// The letter itself is used when the rack has it unused, else a blank.
			int pick = -1;
			for (int i = 0; i < letters.length; i++) {
				if (!used[i] && letters[i] == nodeLetter[child]) {
					pick = i;
					break;
				}
				if (!used[i] && letters[i] == BLANK && pick < 0) {
					pick = i;
				}
			}
			if (pick < 0) {
				continue;
			}
			used[pick] = true;
			int length = depth + 1;
			if (nodeWord[child] && length >= minLen && found[0] < maxMatches) {
				found[0]++;
				byte key = (byte) length;
				counts.put(key, counts.get(key, 0) + 1);
			}
			findWordsFrom(child, length, letters, used, minLen, maxLen, maxMatches, counts, found);
			used[pick] = false;
		}
	}
}
