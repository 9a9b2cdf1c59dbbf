/*
 * Sync result holding a user and their friend list, layered on the base result fields.
 */
package json.objects.response;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;

import json.objects.storage.User;

public class SyncResponse extends BaseResponse {

  public User user;
  public ArrayList<User> friends;

  @Override
  public void read(Json json, JsonValue jsonData) {
    super.read(json, jsonData);

    user = json.readValue("user", User.class, jsonData);
    // Friends come from the "friends" child node as an ArrayList of User; write omits that node
    // when the list is null or empty.
    friends = json.readValue(ArrayList.class, User.class, jsonData.get("friends"));

  }

  @Override
  public void write(Json json) {
    super.write(json);

    json.writeValue("user", user);
    
    if (friends != null && friends.size() > 0) {
      json.writeValue("friends", friends);
    }

  }

}
