/*
 * Serializable holder for the single string id of a post.
 */
package facebook.response;

import java.io.Serializable;

public class PostResponse implements Serializable {

	public String id;
}
