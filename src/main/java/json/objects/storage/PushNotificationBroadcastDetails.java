/*
 * Holds the state of one push broadcast: what to send (id, data, filters), how it runs (test,
 * paused, complete) and progress counters filled in while it runs. Senders record each user's
 * result with addUserNotificationsSent, progress with addUsersProcessed and setLastIdSentTo, and
 * failures with addErrorMessage. update takes the send definition and the test and paused flags
 * from another instance but keeps this one's progress.
 */
package json.objects.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.badlogic.gdx.utils.TimeUtils;

public class PushNotificationBroadcastDetails implements Serializable {
    private HashMap<String, String> filters;
    private boolean isComplete;
    private boolean isPaused;
    private boolean isTest;
    private String lastIdSentTo;
    private long lastSendTime;
    private String notificationId;
    private HashMap<String, String> notificationData;
    /**
     * Maps each failure text to the number of times it occurred.
     */
    private ConcurrentHashMap<String, Integer> errorMessages;
    private long notificationsSentToDevice;
    private long notificationsSentToUser;
    /**
     * Advanced only by addUsersProcessed, separately from the two sent counters.
     */
    private int usersProcessed;

    public PushNotificationBroadcastDetails() {
        this.notificationData = new HashMap<>();
        this.filters = new HashMap<>();
        this.errorMessages = new ConcurrentHashMap<>();
    }

    public void addData(String key, String val) {
        this.notificationData.put(key, val);
    }

    /**
     * Counts repeats: the first call with a message stores 1, and the next stores 2.
     */
    public void addErrorMessage(String errorMessage) {
        Integer counted = this.errorMessages.get(errorMessage);
        int messageCount = 1;
        if (counted != null) {
            messageCount = 1 + counted.intValue();
        }
        this.errorMessages.put(errorMessage, Integer.valueOf(messageCount));
    }

    public void addFilter(String key, String val) {
        this.filters.put(key, val);
    }

    /**
     * Called once per user. A user with 3 device deliveries adds 1 to the user count and 3 to the
     * device count; 0 changes neither count.
     */
    public void addUserNotificationsSent(int numberSent) {
        if (numberSent != 0) {
            this.notificationsSentToUser++;
            this.notificationsSentToDevice += (long) numberSent;
        }
    }

    public void addUsersProcessed(int count) {
        this.usersProcessed += count;
    }

    /**
     * Returns the live map held by this object, so callers see later counts.
     */
    public Map<String, Integer> getErrorMessages() {
        return this.errorMessages;
    }

    public HashMap<String, String> getFilters() {
        return this.filters;
    }

    public String getLastIdSentTo() {
        return this.lastIdSentTo;
    }

    public long getLastSendTime() {
        return this.lastSendTime;
    }

    public HashMap<String, String> getNotificationData() {
        return this.notificationData;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public long getNotificationsSentToDevice() {
        return this.notificationsSentToDevice;
    }

    public long getNotificationsSentToUser() {
        return this.notificationsSentToUser;
    }

    public int getUsersProcessed() {
        return this.usersProcessed;
    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    public boolean isTest() {
        return this.isTest;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * Also stamps lastSendTime with the current libGDX clock time in milliseconds.
     */
    public void setLastIdSentTo(String lastIdSentTo) {
        this.lastIdSentTo = lastIdSentTo;
        this.lastSendTime = TimeUtils.millis();
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * The data and filter maps are taken by reference, so later changes to them show in both
     * broadcasts. The counters, lastIdSentTo, lastSendTime, isComplete and error counts stay as
     * they were.
     */
    public void update(PushNotificationBroadcastDetails broadcast) {
        this.notificationId = broadcast.notificationId;
        this.notificationData = broadcast.notificationData;
        this.filters = broadcast.filters;
        this.isTest = broadcast.isTest;
        this.isPaused = broadcast.isPaused;
    }
}
