/*
 * Holds a time-limited promotion: a type, a start/end window, a status and a message key.
 * isCurrent tests a time against the window, and setStatus only lets the status move forward. read
 * and write map the fields to the JSON keys start_time, end_time, type, status and message.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

import json.JsonWriter;

import util.TimeUtils;

public class Promotion implements Serializable, Json.Serializable {
    /**
     * Status values only rise through setStatus: CREATED (0), then CONSUMED (1).
     */
    public static final int STATUS_CONSUMED = 1;
    public static final int STATUS_CREATED = 0;
    public static final String TYPE_UNLIMITED_LIVES = "UNLIMITED_LIVES";
    private String extraMessageKey;
    private String id;
    private String promotionType;
    private int status;
    private long endTime;
    private long startTime;

    /**
     * New promotions start at status 0, STATUS_CREATED.
     */
    public Promotion(long startTime, long endTime, String promotionType, String extraMessageKey) {
        this.status = 0;
        this.startTime = startTime;
        this.endTime = endTime;
        this.promotionType = promotionType;
        this.extraMessageKey = extraMessageKey;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getExtraMessageKey() {
        return this.extraMessageKey;
    }

    /**
     * Built on the first call and cached. For example, start 1000, end 2000 and type
     * UNLIMITED_LIVES give "1000_2000_UNLIMITED_LIVES".
     */
    public String getId() {
        if (this.id == null) {
            this.id = this.startTime + "_" + this.endTime + "_" + this.promotionType;
        }
        return this.id;
    }

    public String getPromotionType() {
        return this.promotionType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * The window is half-open: a converted timestamp equal to startTime is current, and one equal
     * to endTime is not.
     */
    public boolean isCurrent(int time) {
        long timeStamp = TimeUtils.toTime(time);
        return getStartTime() <= timeStamp && getEndTime() > timeStamp;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.startTime = json.readValue("start_time", Long.class, jsonData).longValue();
        this.endTime = json.readValue("end_time", Long.class, jsonData).longValue();
        this.promotionType = json.readValue("type", String.class, jsonData);
        this.status = json.readValue("status", Integer.class, jsonData).intValue();
        this.extraMessageKey = json.readValue("message", String.class, jsonData);
    }

    /**
     * Returns false and changes nothing for the same or a lower status, so a consumed promotion
     * cannot go back to created. For example, 0 to 1 returns true, then 1 again returns false.
     */
    public boolean setStatus(int status) {
        if (status <= this.status) {
            return false;
        }
        this.status = status;
        return true;
    }

    @Override
    public void write(Json json) {
        JsonWriter jsonWriter = new JsonWriter(json);
        jsonWriter.writeValue("start_time", Long.valueOf(this.startTime));
        jsonWriter.writeValue("end_time", Long.valueOf(this.endTime));
        jsonWriter.writeValue("type", this.promotionType);
        jsonWriter.writeValue("status", Integer.valueOf(this.status));
        jsonWriter.writeValue("message", this.extraMessageKey);
    }

    public Promotion() {
    }
}
