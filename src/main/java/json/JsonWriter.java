/*
 * Writes named values, maps and sets onto a libgdx Json whose writer is already open inside an
 * object. It skips names listed in ignoredFields and, by default, empty containers.
 * JsonManager.getJsonForHashMap opens the object, calls writeHashMap and closes it.
 */
package json;

import com.badlogic.gdx.utils.Json;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class JsonWriter {

	private Json json;
	/**
	 * Null means no field is excluded; excludeField checks for null first.
	 */
	private HashSet<String> ignoredFields;

	public JsonWriter(Json json) {
		this.json = json;
	}

	private boolean excludeField(String property) {
		return ignoredFields != null && ignoredFields.contains(property);
	}

	public void setIgnoredFields(HashSet<String> ignoredFields) {
		this.ignoredFields = ignoredFields;
	}

	public void writeHashMap(String property, HashMap hashMap) {
		writeHashMap(property, hashMap, false);
	}

	public void writeHashSet(String property, HashSet hashSet) {
		writeHashSet(property, hashSet, false);
	}
	
	@SuppressWarnings("rawtypes")
	public void writeValue(final String name, final Object value, final Class keyClass, final Class valueClass) {
		if (excludeField(name)) {
			return;
		}
		json.writeValue(name, value, keyClass, valueClass);
	}
	
	public void writeHashMap(String property, HashMap hashMap, boolean writeEmpty) {
		if (excludeField(property)) {
			return;
		}
        // Without writeEmpty, a null or empty map writes nothing, not even its name. With
        // writeEmpty, an empty object is written.
        if ((hashMap != null && hashMap.size() != 0) || writeEmpty) {
        	json.writeObjectStart(property);
            if (hashMap != null) {
            	for (Object key : hashMap.keySet()) {
            		Object value = hashMap.get(key);
            		// A Collection value becomes a JSON array of its items, so key "ids" holding
            		// [1, 2] is written as an array of 1 and 2. Other values, maps included, go to
            		// Json.writeValue. Keys are written through toString.
            		if (value instanceof Collection) {
            			json.writeArrayStart(key.toString());
            			for (Object item : (Collection<?>)value) {
            				json.writeValue(item);
            			}
                    	json.writeArrayEnd();
            		} else {
                    	json.writeValue(key.toString(), value);
            		}
				}
            }
            json.writeObjectEnd();
        }
    }

    public void writeHashSet(String property, HashSet hashSet, boolean writeEmpty) {
		if (excludeField(property)) {
			return;
		}
		// Follows the same empty rule as writeHashMap: an empty array is written only when
		// writeEmpty is set.
		if ((hashSet != null && hashSet.size() != 0) || writeEmpty) {
        	json.writeArrayStart(property);
            if (hashSet != null) {
            	for (Object object : hashSet) {
            		json.writeValue(object);
				}
            }
            json.writeArrayEnd();
        }
    }

	public void writeValue(String property, Object value) {
		if (excludeField(property)) {
			return;
		}
		// Empty collections and maps are dropped entirely; null and all other values are passed to
		// Json as they are.
		if (value instanceof Collection) {
			if (((Collection<?>) value).size() == 0) {
				return;
			}
		}
		if (value instanceof Map) {
			if (((Map<?,?>) value).size() == 0) {
				return;
			}
		}
		json.writeValue(property, value);
	}
	
	public void writeValue(String property, Object value, Object defaultValue) {
		if (excludeField(property)) {
			return;
		}
		// The value is omitted when both are null or when value equals defaultValue, such as 0
		// against a default of 0. A null value against a non-null default still goes on to
		// writeValue.
		if (defaultValue == null && value == null) {
			return;
		}
		if (value != null && value.equals(defaultValue)) {
			return;
		}
		writeValue(property, value);
	}
}
