package app.level.letters;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;

import app.util.Rng;

import java.util.Collections;
import java.util.LinkedList;

import json.objects.storage.level.BubbleType;
import json.objects.storage.level.TargetLetter;

import com.badlogic.gdx.utils.StringBuilder;

/**
 * The producer for the labels of new bubbles.
 * <p>
 * Particular letters may be over-ridden through {@link #addTarget(String, int, int, BubbleType)}.
 * The producer will inject these targeted bubbles in addition to the standard bubbles.
 */
public class BubbleLetterQueue {

	/** The master set of letters for the level */
	public Array<String> bubbleLabels;
	/** Any targeted bubbles that need to be set. */
	public LinkedList<TargetLetter> pendingTargets = null;
	/** The cursor position for the next character */
	public int cursor;

	/**
	 * Prepares a new queue filled with the letters of the current language.
	 */
	public BubbleLetterQueue() {
		loadLabels();
	}

	/**
	 * Given a column and row position (from right and top respectively), return
	 * the index in the list of letters going in a snake pattern.
	 * 
	 * @param columnFromRight		distance from the right of the board
	 * @param rowFromTop			row from the top of the board
	 * @return						the index of this position in a snake pattern
	 */
	public static int serpentineIndex(final int columnFromRight, final int rowFromTop) {
		// Rows are 7 wide; even rows count from the right, odd rows reverse. Row 0, column 2 gives
		// 2; row 1, column 2 gives 7 + 4 = 11.
		return 7 * rowFromTop + (rowFromTop % 2 == 0 ? columnFromRight :
			6 - columnFromRight);
	}

	/**
	 * Add a new targeted bubble. The targets are kept sorted.
	 * 
	 * @param label		the label to use, if the bubble supports labels
	 * @param xPos		the x-position of the bubble
	 * @param yPos		the y-position of the bubble
	 * @param type		the bubble type to use
	 */
	public void addTarget(final String label, final int xPos, final int yPos, final BubbleType type) {
		if (pendingTargets == null)
			pendingTargets = new LinkedList<TargetLetter>();
		pendingTargets.add(new TargetLetter(label, xPos, yPos, type));
		// Sorting after each add keeps the list in TargetLetter order; nextBubbleLabel inspects
		// only the head.
		Collections.sort(pendingTargets);
	}

	/**
	 * Collect all of the letters defined in the queue so far, ignoring special bubbles.
	 * 
	 * @return		the full set of letters for the level
	 */
	public char[] collectLetters() {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bubbleLabels.size; ++i) {
			// Labels starting with '~' are special bubbles; neither character of them is
			// collected.
			if (bubbleLabels.get(i).charAt(0) != '~')
				builder.append(bubbleLabels.get(i).charAt(0));
		}
		return builder.toString().toCharArray();
	}

	/**
	 * Produces the next bubble label for the given position. The letters are reloaded once
	 * the queue runs out.
	 * <p>
	 * This queue will force any pending targeted bubble once the cursor reaches its index,
	 * provided the column matches or the target has no forced column.
	 * 
	 * @param xPos		the x position of the bubble
	 * @return			the label drawn
	 */
	public String nextBubbleLabel(final int xPos) {
		// Reloading reshuffles and resets the cursor, so letters placed by setLetter or setLabels
		// are replaced once the queue wraps.
		if (cursor >= bubbleLabels.size)
			loadLabels();

		// The head target fires once the cursor reaches its index and it has no forced column
		// (negative) or the column equals xPos; otherwise it waits and later targets are not
		// checked.
		if (pendingTargets != null && cursor >= pendingTargets.getFirst().index &&
				(pendingTargets.getFirst().forcedColumn < 0 ||
					pendingTargets.getFirst().forcedColumn == xPos)) {
			try {
				final BubbleType type = pendingTargets.getFirst().type;
				if (type.hasLetter())
					return type.getCode() + bubbleLabels.get(cursor);
				else
					return type.getCode();
			} finally {
				// The finally block advances the cursor and drops the target for either return;
				// the list is nulled when empty so the null checks remain the only emptiness test.
				++cursor;
				pendingTargets.removeFirst();
				if (pendingTargets.size() == 0)
					pendingTargets = null;
			}
		} else
			return bubbleLabels.get(cursor++);
	}

	/** @return		the number of remaining targeted bubbles in the queue */
	public int pendingCount() {
		if (pendingTargets == null)
			return 0;
		return pendingTargets.size();
	}

	/**
	 * Break down a character array into a usable array. A '~' is joined with the
	 * character following it into a single label.
	 * 
	 * @param letters	the letters array
	 * @return			parsed letters array
	 */
	public final Array<String> splitLabels(final char[] letters) {
		final Array<String> array = new Array<String>();
		for (int i = 0; i < letters.length; ++i) {
			// A trailing '~' with nothing after it stays a one-character label; {'A','~','B','C'}
			// gives "A", "~B", "C".
			if (letters[i] == '~' && i + 1 < letters.length)
				array.add(Character.toString(letters[i]) + Character.toString(letters[++i]));
			else
				array.add(Character.toString(letters[i]));
		}
		return array;
	}

	/** Fill up the letter queue */
	public final void loadLabels() {
		bubbleLabels = MileLiaGame.getLanguageManager().buildLetterList();
		shuffleLabels();
		cursor = 0;
	}

	/** Rewind the queue to the beginning */
	public void rewind() {
		cursor = 0;
	}

	/** 
	 * Set the i-th character in the level to the given value. Only A-Z are supported. 
	 * 
	 * @param index		the index of the letter
	 * @param letter	the letter to set
	 */
	public void setLetter(final int index, final char letter) {
		// Characters outside A-Z are ignored without notice.
		if (letter >= 'A' && letter <= 'Z')
			bubbleLabels.set(index, Character.toString(letter));
	}

	/**
	 * Set the letter located at a particular screen coordinate. Only A-Z are supported.
	 * 
	 * @param xPos	the bubble x column
	 * @param yPos	the bubble y row
	 * @param letter	the letter to set
	 */
	public void setLetterAt(final int xPos, final int yPos, final char letter) {
		setLetter(serpentineIndex(xPos, yPos), letter);
	}

	/**
	 * Set the letter located at a particular screen coordinate, using the first
	 * character of the given text.
	 * 
	 * @param xPos	the bubble x column
	 * @param yPos	the bubble y row
	 * @param letter	the text whose first character is set
	 */
	public void setTextAt(final int xPos, final int yPos, final String letter) {
		setLetterAt(xPos, yPos, letter.charAt(0));
	}

	/**
	 * Define all of the letters used by the level, including letters only found in 
	 * special bubbles.
	 * 
	 * @param set		the new letter set to use
	 */
	public void setLabels(char[] set) {
		// Replaces the labels without shuffling or resetting the cursor.
		bubbleLabels = splitLabels(set);
	}

	/**
	 * Randomize the order of the characters
	 */
	public final void shuffleLabels() {
		for (int i = 0; i < bubbleLabels.size; ++i)
			bubbleLabels.swap(i, Rng.nextInt(bubbleLabels.size));
	}

}
