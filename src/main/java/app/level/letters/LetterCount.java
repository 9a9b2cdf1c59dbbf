package app.level.letters;

/**
 * A letter and a count.
 */
public class LetterCount {

	/** The letter */
	public Character letter;
	/** The count of occurrences of the letter */
	public Integer count;

	/**
	 * Constructor.
	 * 
	 * @param letter	the letter
	 * @param count		the number of occurrences of the letter in the set
	 */
	public LetterCount(final char letter, final int count) {
		// Both values are boxed into wrapper fields, and neither is null when built through this
		// constructor.
		this.letter = letter;
		this.count = count;
	}

}
