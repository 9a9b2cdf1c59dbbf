/*
 * Sends an event type and string parameters to the track-event page.
 */
package json.objects.request;

import java.util.HashMap;

public class TrackEventRequest extends BaseRequest {

	public String eventType;
	/**
	 * This is a separate field from BaseRequest's private parameters, so entries put here go into
	 * the body, not into the URL query.
	 */
	public HashMap<String, String> parameters = new HashMap<>();
	
	@Override
	public String getPage() {
		return "track-event";
	}

}
