/*
 * Login result adding three user identity strings to the base result code and message.
 */
package json.objects.response;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class LoginResponse extends BaseResponse {

  public String facebook_id;
  public String name;
  public String first_name;

  @Override
  public void read(Json json, JsonValue jsonData) {
    super.read(json, jsonData);

    facebook_id = json.readValue("facebook_id", String.class, jsonData);
    name = json.readValue("name", String.class, jsonData);
    first_name = json.readValue("first_name", String.class, jsonData);
  }

  @Override
  public void write(Json json) {
    super.write(json);

    // Unlike the base error_message, these are written even when null; read takes them back after
    // the base fields.
    json.writeValue("facebook_id", facebook_id);
    json.writeValue("name", name);
    json.writeValue("first_name", first_name);
  }
}
