/*
 * Turns objects into JSON text or bytes and back, and reads libgdx JsonValue trees into Arrays,
 * HashMaps and HashSets. Most methods borrow a Json from JsonSerializerPool inside
 * try-with-resources, so the instance is closed when the block exits, even on return or exception.
 * Outgoing data is plain UTF-8 JSON when PayloadCipher.encryptionEnabled is false and cipher
 * output when it is true. Incoming bytes are told apart by their first byte. getString(object,
 * minimal) is the serialization step that the byte, Base64 and encrypted paths all build on.
 */
package json;

import crypto.PayloadCipher;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import util.StringUtils;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Converts objects to and from JSON text, optionally through PayloadCipher encryption.
 * Serialization borrows a pooled Json instance for each call.
 */
public class JsonManager {
	
	/**
	 * Plain output uses the compact toJson form, while the encrypted branch serializes with
	 * prettyPrint before encrypting, so the two modes differ in layout as well as in encoding.
	 */
	public static byte[] getByesFromJson(Object object) throws UnsupportedEncodingException {
		if (PayloadCipher.encryptionEnabled) {
			return getEncryptedData(object);
		} else {
			return getString(object, true).getBytes("UTF-8");
		}
	}
	
	public static byte[] getEncryptedData(Object object) {
		String jsonString = getString(object, false);
		return PayloadCipher.encryptToBytes(jsonString);
	}
	
	public static String getEncryptedDataBase64(Object object) {
		return getEncryptedDataBase64(getString(object, false));
	}

	public static String getJsonForHashMap(String name, HashMap hashMap) {
		// A fresh Json is built here instead of a pooled one. The libgdx JsonWriter is named in
		// full because json.JsonWriter shadows it in this package. With a null or empty map
		// nothing is written between the braces, so the result is {}.
		Json json = new Json(com.badlogic.gdx.utils.JsonWriter.OutputType.minimal);
		StringWriter stringWriter = new StringWriter();
		json.setWriter(stringWriter);
		json.writeObjectStart();
		// The wrapper writes a named field, so the enclosing object must already be open.
		JsonWriter jsonWriter = new JsonWriter(json);
		jsonWriter.writeHashMap(name, hashMap);
		json.writeObjectEnd();
		return stringWriter.toString();
	}
	
	public static String getJsonFromBytes(byte[] bytes) {
		// An empty array returns null before the first byte is examined.
		if (bytes.length == 0) {
			return null;
		}
		try {
			// A leading '{' or '[' is taken as plain JSON text; any other first byte sends the
			// data through decryption.
			if (bytes[0] == '{' || bytes[0] == '[') {
				return StringUtils.toUtf8String(bytes);
			} else {
				byte[] decryptedBytes = PayloadCipher.decryptBytes(bytes);
				if (!StringUtils.isValidBytes(decryptedBytes)) {
					// When the decrypted bytes fail StringUtils.isValidBytes, the original bytes
					// are retried with unpackBytes instead.
					decryptedBytes = PayloadCipher.unpackBytes(bytes);
				}
				if (decryptedBytes == null)
					return null;
				return StringUtils.toUtf8String(decryptedBytes);
			}
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	public static String getJsonFromEncryptedBase64(String encryptedBase64) {
		// Reverses getEncryptedDataBase64(String): it decodes the Base64, decrypts, then reads the
		// bytes as UTF-8.
		byte[] packedData = codec.Base64Codec.decode(encryptedBase64);
		byte[] bytes = PayloadCipher.decryptBytes(packedData);
		try {
			return StringUtils.toUtf8String(bytes);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static <T> T getObject(String text, Class<T> clazz) {
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			return jsonInstance.json.fromJson(clazz, text);
		}
	}
	
	public static String getString(final Object object) {
		// Gives compact output when encryption is off and pretty-printed output when it is on,
		// matching what getByesFromJson feeds the cipher.
		return getString(object, !PayloadCipher.encryptionEnabled);
	}
	
	public static Array readToArray(String jsonString, Class jsonValueClass, JsonValue first) {
		// Ordered array with an initial capacity of 16 and a backing array typed as
		// jsonValueClass.
		Array array = new Array<>(true, 16, jsonValueClass); 
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			JsonValue jsonValue = first;
			// Iterates the children of the member of first that is named by jsonString. That
			// member must exist, because its child is read without a null check. Each element is
			// read with no element type.
			for(jsonValue = jsonValue.get(jsonString).child; jsonValue != null; jsonValue = jsonValue.next) {
				Object item = jsonInstance.json.readValue(jsonValueClass, (Class)null, jsonValue);
				array.add(item);
			}
		}
		
		return array;
	}
	
	public static HashMap readToArrayValueHashMap(Class<?> valueClazz, Class<?> elementClazz, JsonValue root) {
		HashMap map = new HashMap<>();
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			if (root != null) {
				JsonValue jsonValue = root.child;
				while (jsonValue != null) {
					// elementClazz gives the element type inside each value. If a name repeats,
					// the last value is kept.
					Object value = jsonInstance.json.readValue(valueClazz, elementClazz, jsonValue);
					map.put(jsonValue.name, value);
					jsonValue = jsonValue.next;
				}
			}
		}
		return map;
	}
	
	public static HashMap readToHashMap(Class<?> keyClazz, Class<?> jsonValueClass, JsonValue root) {
		HashMap map = new HashMap<>();
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			if (root != null) {
				JsonValue jsonValue = root.child;
				while (jsonValue != null) {
					Object key;
					// Keys come from member names: with Integer.class a member named "42" becomes
					// key 42, and a non-numeric name throws NumberFormatException out of this
					// method.
					if (keyClazz == Integer.class) {
						key = Integer.valueOf(jsonValue.name);
					} else if (keyClazz == Long.class) {
						key = Long.valueOf(jsonValue.name);
					} else if (keyClazz == String.class) {
						key = jsonValue.name;
					} else {
						throw new IllegalArgumentException("Map deserialization not implemented for "  + keyClazz + " types");
					}
					Object value = jsonInstance.json.readValue(jsonValueClass, jsonValue);
					map.put(key, value);
					jsonValue = jsonValue.next;
				}
			}
		}
		return map;
	}
	
	public static HashSet<String> readToHashSet(JsonValue root) {
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			HashSet<String> set = jsonInstance.json.readValue(HashSet.class, String.class, root);
			// libgdx returns null here for a null root, so an empty set is returned instead and
			// callers need no null check.
			return set != null ? set : new HashSet<String>();
		}
	}

	public static Array readToArray(String jsonString, Class jsonValueClass) {
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			Array array = new Array<>(true, 16, jsonValueClass);
			// Null or empty text gives an empty array without parsing. Otherwise the top-level
			// children of the parsed value become elements, in order.
			if (StringUtils.isEmpty(jsonString))
				return array;
			JsonReader jsonReader = new JsonReader();
			JsonValue jsonValue = jsonReader.parse(jsonString);
			if (jsonValue == null) {
				return array;
			}
			JsonValue value = jsonValue.child;
			while (value != null) {
				Object item = jsonInstance.json.readValue(jsonValueClass, null, value);
				array.add(item);
				value = value.next;
			}
			return array;
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap readToHashMap(Class<?> jsonValueClass, JsonValue root) {
		HashMap map = new HashMap<>();
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
			if (root != null) {
				JsonValue jsonValue = root.child;
				while (jsonValue != null) {
					Object value = jsonInstance.json.readValue(jsonValueClass, jsonValue);
					// Keys are the member names as they stand. A null root gives an empty map.
					map.put(jsonValue.name, value);
					jsonValue = jsonValue.next;
				}
			}
		}
		return map;
	}
	
	public static String getString(final Object object, final boolean minimal) {
		try (JsonInstance jsonInstance = JsonSerializerPool.getInstance()) {
	        // minimal selects toJson's single-line output, and prettyPrint adds indentation. Both
	        // use the pooled instance's output type and registered serializers.
	        if (minimal) {
	            return jsonInstance.json.toJson(object);
	        } else {
	            return jsonInstance.json.prettyPrint(object);
	        }
		}		
	}

	public static String getEncryptedDataBase64(String jsonString) {
		byte[] encryptedData =  PayloadCipher.encryptToBytes(jsonString);
		// A null from the cipher is passed on as null instead of being Base64-encoded.
		if (encryptedData == null)
			return null;
		byte[] packedData = encryptedData;
		return StringUtils.encodeBase64(packedData);
	}

	
}
