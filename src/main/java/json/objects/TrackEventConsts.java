/*
 * Holds the string names for tracked event types and parameter keys, such as the first-launch
 * event and its referrer, device and country keys.
 */
package json.objects;

public class TrackEventConsts {

	public final static String EVENT_TYPE_FIRST_LAUNCH = "first-launch";
	
	public final static String PARAM_REFERRER = "referrer";
	public static final String DEVICE = "device";
	public static final String COUNTRY_CODE = "country";
	public static final String ANDROID = "android";
	
}
