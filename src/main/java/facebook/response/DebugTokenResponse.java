/*
 * Serializable holder whose token details sit in a nested Data object: validity, scopes, and app
 * and user ids.
 */
package facebook.response;

import java.io.Serializable;
import java.util.HashSet;

public class DebugTokenResponse implements Serializable {

	public Data data;

	public static class Data implements Serializable {
		public long app_id;
		public String application;
		public boolean is_valid;
		public HashSet<String> scopes;
		public long user_id;
	}
}
