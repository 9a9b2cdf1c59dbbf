package strings;

/**
 * Fixed texts of the store buttons.
 */
public class StoreText {

	/** Shown on a purchase button while its purchase runs. */
	public static final String purchasingLabel = "...";
}
