package app.android;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between the maps the game keeps (token options, event data, push payloads) and the
 * Bundles the Android and SDK calls take.
 */
public class TokenOptionsUtil {

    /**
     * Strings, numbers and booleans keep their type; any other value is stored as its string, and
     * null values are left out. A null map gives an empty Bundle.
     */
    public static Bundle toBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                bundle.putString(entry.getKey(), value.toString());
            }
        }
        return bundle;
    }

    /**
     * Every key of the Bundle with its value as stored; a null Bundle gives an empty map.
     */
    public static HashMap<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }
}
