package app.component;

/**
 * One dependency of a component: the type it needs, and whether it needs the one registered
 * instance or the set of every contributed instance.
 */
public final class Dependencies {
	public final Class<?> type;
	public final boolean set;

	private Dependencies(Class<?> type, boolean set) {
		this.type = type;
		this.set = set;
	}

	/** The one instance of the type must be there before the factory runs. */
	public static Dependencies required(Class<?> type) {
		return new Dependencies(type, false);
	}

	/** The factory reads the set of every instance contributed for the type. */
	public static Dependencies setOf(Class<?> type) {
		return new Dependencies(type, true);
	}
}
