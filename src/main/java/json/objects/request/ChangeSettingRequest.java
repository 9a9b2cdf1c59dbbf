/*
 * Payload naming a player and a map of setting keys to values. Unlike most requests here, it does
 * not extend BaseRequest.
 */
package json.objects.request;

import java.io.Serializable;
import java.util.HashMap;

public class ChangeSettingRequest implements Serializable {

	private String playerId;
	private HashMap<String, String> settings;
	
	/**
	 * Also creates the map, so an instance built by reflection has non-null settings.
	 */
	private ChangeSettingRequest() {
		settings = new HashMap<>();
	}
	
	public void addSetting(String key, String value) {
		settings.put(key, value);
	}

	public String getPlayerId() {
		return playerId;
	}

	public HashMap<String, String> getSettings() {
		return settings;
	}

	public ChangeSettingRequest(String playerId) {
		settings = new HashMap<>();
		this.playerId = playerId;
	}
}
