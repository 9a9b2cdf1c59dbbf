/*
 * Sends a MultiplayerSettings object to the MultiplayerSetup page.
 */
package json.objects.request;

import json.objects.storage.MultiplayerSettings;

public class MultiplayerSettingsRequest extends BaseRequest {

	public MultiplayerSettings multiplayerSettings;
	
	@Override
	public String getPage() {
		return "MultiplayerSetup";
	}

}
