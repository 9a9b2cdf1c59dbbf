/*
 * Success response carrying updated users and player-versus-player stats, serialized under "user"
 * and "game-type-stats" ahead of the base result fields.
 */
package json.objects.response;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import json.objects.storage.PlayerVsPlayerStats;
import json.objects.storage.User;

public class GameOverUpdateResponse extends BaseResponse {

  public PlayerVsPlayerStats stats;
  public Array<User> users = new Array<User>();

  /**
   * Fills the payload and forces SUCCESS while keeping any earlier error_message; the passed array
   * reference is stored as given.
   */
  public void createResponse(Array<User> userArray, PlayerVsPlayerStats newStats) {
    request_result = ResponseResult.SUCCESS;
    users = userArray;
    stats = newStats;
  }

  @Override
  public void read(Json json, JsonValue jsonData) {
    // The list sits under the singular key "user" and is read as an Array of User.
    users = json.readValue("user", Array.class, User.class, jsonData);
    stats = json.readValue("game-type-stats", PlayerVsPlayerStats.class, jsonData);

    super.read(json, jsonData);
  }

  @Override
  public void write(Json json) {
    json.writeValue("user", users, Array.class, User.class);
    json.writeValue("game-type-stats", stats, PlayerVsPlayerStats.class);

    super.write(json);
  }

}
