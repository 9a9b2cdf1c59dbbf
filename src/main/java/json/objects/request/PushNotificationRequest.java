/*
 * Request to the SendPushNotification page, addressed by user id or Facebook id, with a string
 * data map and delivery options.
 */
package json.objects.request;

import java.util.HashMap;

public class PushNotificationRequest extends BaseRequest {

	/**
	 * priority takes one of these two values; PRIORITY_NORMAL is the default.
	 */
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_NORMAL = 0;

	public int priority = PRIORITY_NORMAL;
	public int timeToLive = 1800;
	public HashMap<String, String> data = new HashMap<>();
	public String toUserId;
	public String toFacebookId;
	public boolean dryRun = false;
	
	@Override
	public String getPage() {
		return "SendPushNotification";
	}
	
}
