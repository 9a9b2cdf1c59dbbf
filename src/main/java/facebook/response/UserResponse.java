/*
 * Serializable user profile with string id, names, locale, email and gender, plus an int timezone.
 */
package facebook.response;

import java.io.Serializable;

public class UserResponse implements Serializable {

	public String id;
	public String name;
	public String first_name;
	public String last_name;
	public int timezone;
	public String locale;
	public String email;
	public String gender;
}
