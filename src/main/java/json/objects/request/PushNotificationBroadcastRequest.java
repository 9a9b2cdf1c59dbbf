/*
 * Request carrying PushNotificationBroadcastDetails, reached through getDetails and setDetails.
 * details stays null until it is set.
 */
package json.objects.request;

import json.objects.storage.PushNotificationBroadcastDetails;

public class PushNotificationBroadcastRequest extends BaseRequest {
	
	private PushNotificationBroadcastDetails details;
	public PushNotificationBroadcastDetails getDetails() {
		return details;
	}

	public void setDetails(PushNotificationBroadcastDetails details) {
		this.details = details;
	}

}
