/*
 * Common result envelope for responses: a result code plus optional error text, moved to and from
 * JSON through libGDX's Json.Serializable hooks, which subclasses extend by adding their own
 * fields. The result code goes through a custom serializer that addSerializer registers on a given
 * Json instance. That serializer writes the enum's name and reads it back case-insensitively
 * through a lowercase lookup.
 */
package json.objects.response;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseResponse implements Serializable, Json.Serializable {

  public enum ResponseResult {
    SUCCESS,
    INVALID_TOKEN,
    INCORRECT_PERMISSIONS,
    ERROR,
    NEW_VERSION_REQUIRED;

    /**
     * Lowercase wire names mapped to constants; a lookup miss returns null.
     */
    private static Map<String, ResponseResult> namesMap = new HashMap<>(4);

    static {
      namesMap.put("success", ResponseResult.SUCCESS);
      namesMap.put("invalid_token", ResponseResult.INVALID_TOKEN);
      namesMap.put("incorrect_permissions", ResponseResult.INCORRECT_PERMISSIONS);
      namesMap.put("error", ResponseResult.ERROR);
      namesMap.put("new_version_required", ResponseResult.NEW_VERSION_REQUIRED);

    }
  };

  public ResponseResult request_result;
  public String error_message;

  public static void addSerializer(Json json) {

    json.setSerializer(ResponseResult.class, new Json.Serializer<ResponseResult>() {

      @Override
      public ResponseResult read(Json json, JsonValue jsonData, Class type) {
        // Lowercasing lets "INVALID_TOKEN", as write produces it, and "invalid_token" both map to
        // INVALID_TOKEN; an unlisted name yields null.
        return ResponseResult.namesMap.get(jsonData.asString().toLowerCase());
      }

      @Override
      public void write(Json json, ResponseResult object, Class knownType) {
        json.writeValue(object.toString());
      }

    });

  }

  public BaseResponse() {
    super();
    // Defaults to SUCCESS; the exception constructor calls this() and then overrides it with
    // ERROR.
    request_result = ResponseResult.SUCCESS;
  }

  public BaseResponse(Exception e) {
    this();
    request_result = ResponseResult.ERROR;
    error_message = StringUtils.exceptionToString(e, "main");
  }

  public BaseResponse(ResponseResult result, String message) {
    super();
    request_result = result;
    error_message = message;
  }

  @Override
  public void read(Json json, JsonValue jsonData) {
    request_result = json.readValue("request_result", ResponseResult.class, jsonData);
    error_message = json.readValue("error_message", String.class, jsonData);

  }

  @Override
  public void write(Json json) {
    json.writeValue("request_result", request_result);
    // A null message is left out of the output rather than written as a null field.
    if(error_message != null) {
      json.writeValue("error_message", error_message);
    }
  }
}
