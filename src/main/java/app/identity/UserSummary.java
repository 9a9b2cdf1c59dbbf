package app.identity;

import java.util.Iterator;
import java.util.Set;

import app.component.ComponentBuilder;
import app.component.ComponentContext;
import app.component.Dependencies;

public class UserSummary implements Summary {
	public final String summary;
	public final Registry registry;

	/**
	 * Creates a {@link Summary} component from an explicit set of credentials and a
	 * {@link Registry}. The credentials are formatted once, at construction.
	 *
	 * @param credentials the credentials to render
	 * @param registry    the registry contributing trailing credentials
	 */
	public UserSummary(Set<Credential> credentials, Registry registry) {
		// Formatted once here, so later changes to the set do not show up; registry credentials
		// are read on every describe call.
		this.summary = formatIdentities(credentials);
		this.registry = registry;
	}

	/**
	 * Returns the component descriptor exposing this class as a {@link Summary}
	 * service, depending on the {@link Credential} set and resolving a
	 * {@link Registry} from the static holder.
	 *
	 * @return the descriptor
	 */
	public static ComponentBuilder<Summary> descriptor() {
		return ComponentBuilder.builder(Summary.class)
				.add(Dependencies.setOf(Credential.class))
				.factory(UserSummary::fromContext)
				.build();
	}

	/**
	 * Materializes a {@link UserSummary} from a resolution context.
	 *
	 * @param context the resolution context
	 * @return the summary
	 */
	public static Summary fromContext(ComponentContext context) {
		return new UserSummary(context.setOf(Credential.class), Registry.getInstance());
	}

	/**
	 * Formats a set of credentials as {@code "source/id"} tokens joined by a single
	 * space.
	 *
	 * @param credentials the credentials to format
	 * @return the formatted string
	 */
	public static String formatIdentities(Set<Credential> credentials) {
		// Tokens follow the set's iteration order, with a space only between tokens. For example,
		// a/1 and b/2 give "a/1 b/2", and an empty set gives "".
		StringBuilder sb = new StringBuilder();
		Iterator<Credential> it = credentials.iterator();
		while (it.hasNext()) {
			Credential i = it.next();
			sb.append(i.getSource()).append('/').append(i.getId());
			if (it.hasNext()) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the input credentials followed by the registry credentials
	 */
	@Override
	public String describe() {
		// With no registry credentials the stored summary is returned alone, with no trailing
		// space.
		if (registry.getCredentials().isEmpty()) {
			return summary;
		}
		return summary + ' ' + formatIdentities(registry.getCredentials());
	}
}
