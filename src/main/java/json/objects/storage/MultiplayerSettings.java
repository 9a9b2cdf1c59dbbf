/*
 * Host and two port numbers, read from and written to JSON under host, main-port and
 * websocket-port.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

import json.JsonWriter;

public class MultiplayerSettings implements Serializable, Json.Serializable {
  public String host;
  public int mainPort;
  public int webSocketPort;

  public void read(Json json, JsonValue jsonValue) {
    host = json.readValue("host", String.class, jsonValue);
    // Both ports are unboxed straight away, so read assumes the two keys are present.
    mainPort = json.readValue("main-port", Integer.class, jsonValue).intValue();
    webSocketPort = json.readValue("websocket-port", Integer.class, jsonValue).intValue();
  }

  public void write(Json json) {
    JsonWriter writer = new JsonWriter(json);

    writer.writeValue("host", host);
    writer.writeValue("main-port", Integer.valueOf(mainPort));
    writer.writeValue("websocket-port", Integer.valueOf(webSocketPort));
  }

}
