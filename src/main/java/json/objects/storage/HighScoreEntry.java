/*
 * One high-score record with JSON read and write under the keys id, score, language, data and
 * name; the current flag is not serialized. Entries sort with the highest score first.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

import json.JsonWriter;

public class HighScoreEntry implements Comparable<HighScoreEntry>, Serializable, Json.Serializable {
  public long highScoreId;
  public String language = "en";
  public int score;
  public String data;
  public String name;
  public boolean current;

  public boolean isCurrent() {
    return current;
  }

  public void read(Json json, JsonValue jsonValue) {
    // id and score are unboxed at once, so read expects both keys to be present.
    highScoreId = json.readValue("id", Long.class, jsonValue).longValue();
    score = json.readValue("score", Integer.class, jsonValue).intValue();
    language = json.readValue("language", String.class, jsonValue);
    data = json.readValue("data", String.class, jsonValue);
    this.name = json.readValue("name", String.class, jsonValue);
  }

  public void setCurrent(boolean current) {
    this.current = current;
  }

  /**
   * Copies another entry's fields unless it has the same id, returning whether anything was
   * copied; current is left as it was.
   */
  public boolean update(HighScoreEntry other) {
    if (other.highScoreId == highScoreId) {
      return false;
    }

    highScoreId = other.highScoreId;
    score = other.score;
    language = other.language;
    name = other.name;
    data = other.data;

    return true;
  }

  public void write(Json json) {
    JsonWriter writer = new JsonWriter(json);
    writer.writeValue("id", Long.valueOf(highScoreId));
    writer.writeValue("score", Integer.valueOf(score));
    writer.writeValue("language", this.language, null);
    writer.writeValue("data", this.data, null);
    writer.writeValue("name", this.name, null);
  }

  @Override
  public int compareTo(HighScoreEntry o) {
    // Reversed order: if this has 90 and o has 50, the result is -1, so higher scores come first;
    // equal scores tie.
    if (o.score < score) {
      return -1;
    } else if (o.score > score) {
      return 1;
    }

    return 0;
  }

}
