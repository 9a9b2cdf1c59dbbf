package app.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes one component for a container: the type it provides, what it depends on, and the
 * factory that makes it. A set component is contributed into the set of its type instead of
 * being the one instance.
 */
public final class ComponentBuilder<T> {
	public final Class<T> type;
	public final List<Dependencies> dependencies;
	public final Factory<T> factory;
	public final boolean intoSet;

	private ComponentBuilder(Class<T> type, List<Dependencies> dependencies, Factory<T> factory, boolean intoSet) {
		this.type = type;
		this.dependencies = Collections.unmodifiableList(dependencies);
		this.factory = factory;
		this.intoSet = intoSet;
	}

	public static <T> Builder<T> builder(Class<T> type) {
		return new Builder<>(type, false);
	}

	public static <T> Builder<T> intoSetBuilder(Class<T> type) {
		return new Builder<>(type, true);
	}

	/** A set component that always contributes the given value. */
	public static <T> ComponentBuilder<T> intoSet(final T value, Class<T> type) {
		return intoSetBuilder(type).factory(c -> value).build();
	}

	public interface Factory<T> {
		T create(ComponentContext context);
	}

	public static final class Builder<T> {
		private final Class<T> type;
		private final boolean intoSet;
		private final List<Dependencies> dependencies = new ArrayList<>();
		private Factory<T> factory;

		private Builder(Class<T> type, boolean intoSet) {
			this.type = type;
			this.intoSet = intoSet;
		}

		public Builder<T> add(Dependencies dependency) {
			dependencies.add(dependency);
			return this;
		}

		public Builder<T> factory(Factory<T> factory) {
			this.factory = factory;
			return this;
		}

		public ComponentBuilder<T> build() {
			if (factory == null) {
				throw new IllegalStateException("Missing required property: factory.");
			}
			return new ComponentBuilder<>(type, new ArrayList<>(dependencies), factory, intoSet);
		}
	}
}
