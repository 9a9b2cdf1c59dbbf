/*
 * Serializable list of friends, each a FriendData holding a name and a string id.
 */
package facebook.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendResponse implements Serializable {

	public ArrayList<FriendData> data;

	public static class FriendData implements Serializable {
		public String name;
		public String id;
	}
}
