package app.identity;

import android.content.Context;

import app.component.ComponentBuilder;
import app.component.ComponentContext;
import app.component.Dependencies;

public class IdentityFactory {
	/**
	 * Creates a descriptor that contributes a fixed {@link Credential} under the
	 * given source and id.
	 *
	 * @param source the credential source
	 * @param id     the credential id
	 * @return a builder for assembling a container
	 */
	public static ComponentBuilder<?> fixed(String source, String id) {
		// The credential is created once, at this call, and that same instance is contributed
		// wherever the descriptor is used.
		return ComponentBuilder.intoSet(Credential.create(source, id), Credential.class);
	}

	/**
	 * Creates a descriptor that contributes a {@link Credential} built from the
	 * {@link Context} registered in the resolution context. The credential id is
	 * produced by the supplied resolver.
	 *
	 * @param source   the credential source
	 * @param resolver resolves the id from the {@link Context}
	 * @return a builder for assembling a container
	 */
	public static ComponentBuilder<?> fromContext(String source, NameResolver<Context> resolver) {
		// Context is declared required so it is resolved before the factory runs. The resolver is
		// called at resolution time, not here.
		return ComponentBuilder.intoSetBuilder(Credential.class)
				.add(Dependencies.required(Context.class))
				.factory(c -> resolve(source, resolver, c))
				.build();
	}

	/**
	 * Resolves a {@link Credential} by reading the {@link Context} component in the
	 * context and resolving it through the supplied resolver.
	 */
	public static Credential resolve(String source,
									  NameResolver<Context> resolver, ComponentContext c) {
		return Credential.create(source, resolver.resolveName(c.get(Context.class)));
	}

	/**
	 * Maps the object to the string used as the credential id.
	 */
	public interface NameResolver<T> {
		String resolveName(T obj);
	}
}
