package app.identity;

/**
 * A one-line description of the credentials known to the app.
 */
public interface Summary {
	String describe();
}
