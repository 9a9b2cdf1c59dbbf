/*
 * Holds an immutable pair of a source and an id, neither of which may be null, made only through
 * create and compared by value.
 */
package app.identity;

/**
 * A source and id pair, for example a library name and its version.
 */
public final class Credential {
	private final String source;
	private final String id;

	private Credential(String source, String id) {
		if (source == null || id == null) {
			throw new NullPointerException("source and id are required");
		}
		this.source = source;
		this.id = id;
	}

	public static Credential create(String source, String id) {
		return new Credential(source, id);
	}

	public String getSource() {
		return source;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Credential && source.equals(((Credential) o).source) && id.equals(((Credential) o).id);
	}

	@Override
	public int hashCode() {
		// The hash is source hash times 31 plus id hash, so source "a" (97) with id "b" (98) gives
		// 97 * 31 + 98 = 3105.
		return source.hashCode() * 31 + id.hashCode();
	}
}
