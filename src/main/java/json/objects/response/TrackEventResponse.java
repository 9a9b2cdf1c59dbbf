/*
 * Response adding a string-to-string parameter map, stored in JSON under "params" after the base
 * fields.
 */
package json.objects.response;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import json.JsonManager;
import json.JsonWriter;

public class TrackEventResponse extends BaseResponse {

  public HashMap<String, String> parameters = new HashMap<String, String>();

  @Override
  public void read(Json json, JsonValue jsonData) {
    super.read(json, jsonData);
    parameters = JsonManager.readToHashMap(String.class, jsonData.get("params"));
  }

  @Override
  public void write(Json json) {
    super.write(json);

    // Map writing goes through the project's JsonWriter helper, and reading through
    // JsonManager.readToHashMap.
    JsonWriter writer = new JsonWriter(json);
    writer.writeHashMap("params", parameters);
  }
}
