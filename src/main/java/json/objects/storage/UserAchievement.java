/*
 * Persists one achievement's progress: whether it is achieved and a progress counter, and read
 * requires both keys.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

public class UserAchievement implements Serializable, Json.Serializable {
    public boolean achieved;
    public int current;

    public UserAchievement() {
        this.achieved = false;
        this.current = 0;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.achieved = json.readValue("achieved", Boolean.class, jsonData).booleanValue();
        // The counter is stored under the key increment, not current, and write must keep using
        // that same key.
        this.current = json.readValue("increment", Integer.class, jsonData).intValue();
    }

    @Override
    public void write(Json json) {
        json.writeValue("achieved", this.achieved);
        json.writeValue("increment", this.current);
    }
}
