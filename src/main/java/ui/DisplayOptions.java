package ui;

/**
 * Display switches read while drawing.
 */
public class DisplayOptions
{
	/** Hides the text of the word being traced on the letter grid. */
	public static boolean hideSelectionText = false;
}
