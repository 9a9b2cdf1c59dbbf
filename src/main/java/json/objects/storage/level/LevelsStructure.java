/*
 * Holds every level definition in a list that is read and written through libGDX Json with
 * LevelStructure as the element type, and finds a level by its id.
 */
package json.objects.storage.level;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;

public class LevelsStructure implements Serializable, Json.Serializable {
    public volatile ArrayList<LevelStructure> levels = new ArrayList<>();

    /**
     * Linear scan returning the first level whose levelId matches, or null when none does.
     */
    public LevelStructure getLevelFromId(int levelId) {
        for (LevelStructure level : levels) {
            if (level.levelId == levelId) return level;
        }

        return null;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        levels                 = json.readValue("levels", ArrayList.class, LevelStructure.class, jsonData);
    }

    @Override
    public void write(Json json) {
        json.writeValue("levels", levels, ArrayList.class, LevelStructure.class);
    }
}
