/*
 * Persists a player's result on one level: id, language, scores, completion, jars and attempts.
 * read and write use the same keys. jars and attempts default to 0 when absent, so data lacking
 * them still loads, while id, high_score, total_score and is_complete must be present.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

public class UserLevel implements Serializable, Json.Serializable {
    public int attempts;
    public boolean complete;
    public int highScore;
    public int jarsAchieved;
    public String language;
    public int levelId;
    public int totalScore;

    public UserLevel() {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.levelId = json.readValue("id", Integer.class, jsonData).intValue();
        this.highScore = json.readValue("high_score", Integer.class, jsonData).intValue();
        // language has no default, so it stays null when the key is missing.
        this.language = json.readValue("language", String.class, jsonData);
        this.totalScore = json.readValue("total_score", Integer.class, jsonData).intValue();
        this.complete = json.readValue("is_complete", Boolean.class, jsonData).booleanValue();
        this.jarsAchieved = json.readValue("jars", Integer.class, Integer.valueOf(0), jsonData).intValue();
        this.attempts = json.readValue("attempts", Integer.class, Integer.valueOf(0), jsonData).intValue();
    }

    @Override
    public void write(Json json) {
        json.writeValue("id", this.levelId);
        json.writeValue("high_score", this.highScore);
        json.writeValue("language", this.language);
        json.writeValue("total_score", this.totalScore);
        json.writeValue("is_complete", this.complete);
        json.writeValue("jars", this.jarsAchieved);
        json.writeValue("attempts", this.attempts);
    }
}
