package json.objects.response;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import json.objects.storage.RemoteSettings;

/**
 * Reply to GetRemoteSettings: the settings the server currently gives this client type and
 * version, or none.
 */
public class RemoteSettingsResponse extends BaseResponse {

  public RemoteSettings settings;

  @Override
  public void read(Json json, JsonValue jsonData) {
    super.read(json, jsonData);
    settings = json.readValue("settings", RemoteSettings.class, jsonData);
  }

  @Override
  public void write(Json json) {
    super.write(json);
    if (settings != null) {
      json.writeValue("settings", settings);
    }
  }
}
