package app.identity;

public final class KotlinProbe {
	/**
	 * Returns a Kotlin runtime value as a string, or {@code null} if the Kotlin
	 * runtime is not present on the classpath.
	 */
	public static String kotlinVersion() {
		try {
			// A missing runtime surfaces as NoClassDefFoundError here and becomes null.
			return kotlin.KotlinVersion.CURRENT.toString();
		} catch (NoClassDefFoundError e) {
			return null;
		}
	}
}
