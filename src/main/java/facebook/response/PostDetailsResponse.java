/*
 * Serializable post details: a string id, a creation Date and a Privacy object holding one string
 * value.
 */
package facebook.response;

import java.io.Serializable;
import java.util.Date;

public class PostDetailsResponse implements Serializable {

	public String id;
	public Date created_time;
	public Privacy privacy;

	public static class Privacy implements Serializable {
		public String value;
	}

}
