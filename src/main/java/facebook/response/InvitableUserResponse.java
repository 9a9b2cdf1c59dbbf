/*
 * Serializable array of invitable users, each with an id, a name and a picture whose url is
 * reached through two nested levels as picture.data.url.
 */
package facebook.response;

import java.io.Serializable;

public class InvitableUserResponse implements Serializable {

	public InvitableUserData[] data;

	public static class InnerPictureData implements Serializable {
		public boolean is_silhouette;
		public String url;
	}

	public static class PictureData implements Serializable {
		public InnerPictureData data;
	}

	public static class InvitableUserData implements Comparable<InvitableUserData>, Serializable {
		public String id;
		public String name;
		public PictureData picture;

		/** Compares users alphabetically by name. */
		@Override
		public int compareTo(InvitableUserData other) {
			// String.compareTo orders by UTF-16 code unit, so uppercase names sort before
			// lowercase ones.
			return name.compareTo(other.name);
		}
	}
}
