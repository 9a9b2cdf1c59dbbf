package app.identity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app-wide set of credentials added outside any container. The set is shared and safe to
 * add to from any thread.
 */
public final class Registry {
	private static final Registry instance = new Registry();

	private final Set<Credential> credentials = Collections.synchronizedSet(new LinkedHashSet<Credential>());

	private Registry() {
	}

	public static Registry getInstance() {
		return instance;
	}

	public Set<Credential> getCredentials() {
		return credentials;
	}
}
