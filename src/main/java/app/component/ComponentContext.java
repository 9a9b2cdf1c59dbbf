package app.component;

import java.util.Set;

/**
 * What a component's factory reads its dependencies from.
 */
public interface ComponentContext {

	/** The one component registered for the type. */
	<T> T get(Class<T> type);

	/** Every component contributed into the set of the type; empty when there is none. */
	<T> Set<T> setOf(Class<T> type);
}
