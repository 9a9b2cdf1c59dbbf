/*
 * Stores a device push token with its authorizing entity, scope, language, device type and
 * options, plus a flag for whether the server has it. The public constructor builds a token not
 * yet received by the server. read and write map it to the JSON keys token, auth-entity, scope,
 * language, device-type, options and received, and read supplies defaults for language,
 * device-type and received.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;
import java.util.HashMap;

import json.JsonWriter;

public class Token implements Serializable, Json.Serializable {
    /**
     * Also the device type that read uses when device-type is absent.
     */
    public static final int DEVICE_TYPE_ANDROID = 1;
    private String authorizedEntity;
    private int deviceType;
    private HashMap<String, String> options;
    /**
     * Starts false in the public constructor; setReceivedByServer records the server's receipt.
     */
    private boolean receivedByServer;
    private String scope;
    private String languageCode;
    private String token;

    /**
     * Leaves every field at its default for read to fill; other code builds tokens with the public
     * constructor.
     */
    private Token() {
    }

    public String getAuthorizedEntity() {
        return this.authorizedEntity;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public HashMap<String, String> getOptions() {
        return this.options;
    }

    public String getScope() {
        return this.scope;
    }

    public String getToken() {
        return this.token;
    }

    public boolean isReceivedByServer() {
        return this.receivedByServer;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.token = json.readValue("token", String.class, jsonData);
        this.authorizedEntity = json.readValue("auth-entity", String.class, jsonData);
        this.scope = json.readValue("scope", String.class, jsonData);
        // The default is the current languageCode, so a missing key keeps the value the object
        // already had, which is null on a fresh object.
        this.languageCode = json.readValue("language", String.class, getLanguageCode(), jsonData);
        // A missing device-type falls back to 1, DEVICE_TYPE_ANDROID.
        this.deviceType = json.readValue("device-type", Integer.class, Integer.valueOf(1), jsonData).intValue();
        this.options = json.readValue("options", HashMap.class, jsonData);
        // A missing received key reads as false.
        this.receivedByServer = json.readValue("received", Boolean.class, Boolean.FALSE, jsonData).booleanValue();
    }

    public void setReceivedByServer(boolean receivedByServer) {
        this.receivedByServer = receivedByServer;
    }

    @Override
    public void write(Json json) {
        JsonWriter jsonWriter = new JsonWriter(json);
        jsonWriter.writeValue("token", this.token);
        jsonWriter.writeValue("auth-entity", this.authorizedEntity);
        jsonWriter.writeValue("scope", this.scope);
        jsonWriter.writeValue("language", this.languageCode);
        jsonWriter.writeValue("device-type", Integer.valueOf(this.deviceType));
        jsonWriter.writeHashMap("options", this.options);
        jsonWriter.writeValue("received", Boolean.valueOf(this.receivedByServer));
    }

    public Token(String token, String authorizedEntity, String scope, String languageCode, int deviceType, HashMap<String, String> options) {
        this.receivedByServer = false;
        this.token = token;
        this.authorizedEntity = authorizedEntity;
        this.scope = scope;
        this.languageCode = languageCode;
        this.deviceType = deviceType;
        this.options = options;
    }
}
