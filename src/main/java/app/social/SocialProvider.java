/*
 * Base for a social-network provider. Subclasses supply the session, posting, events and
 * permissions. This class keeps a fixed set of allowed ids and a layer of alternate method names
 * that forward to the abstract methods.
 */
package app.social;

import com.brarito.social.FacebookSyncManager;
import com.brarito.social.RequestListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public abstract class SocialProvider {

    /**
     * The ids checked by isAppIdAllowed; each instance builds its own set, once, at construction.
     */
    public HashSet<String> appIds = new HashSet<>(Arrays.asList("FACEBOOK_USER_ID_1", "FACEBOOK_USER_ID_2", "FACEBOOK_USER_ID_3", "FACEBOOK_USER_ID_4", "FACEBOOK_USER_ID_5", "FACEBOOK_USER_ID_6"));

    public abstract boolean isReady();

    public abstract boolean isConnected();
    public abstract void requestSession(SessionListener listener);
    public abstract void logout();
    public abstract String getAccessToken();
    public abstract void postToWall(String message, String imgPath, RequestListener listener, String fileName);

    /**
     * Checks the Facebook id from FacebookSyncManager against the set. The set holds no null, so a
     * null id is refused.
     */
    public boolean isCurrentAppAllowed() {
        return isAppIdAllowed(FacebookSyncManager.getFacebookId());
    }

    public abstract boolean hasSession();

    public boolean isAppIdAllowed(String appId) {
        return appIds.contains(appId);
    }

    public abstract void sendEvent(String eventName, HashMap<String, Object> data);

    public abstract void logPurchase(double value, String currency, HashMap<String, Object> data);

    public abstract void requestPermissions(List<String> permissions, boolean requirePublish, PermissionsCallback callback);

    public abstract void reportScore(int wordsFound, int wordCount);

    // The names the game calls. Each delegates to the declared method that does that job.

    public boolean isSupported() {
        return isReady();
    }

    public boolean isEnabled() {
        return isSupported();
    }

    public boolean isLoggedIn() {
        return hasSession();
    }

    public boolean isSignedIn() {
        return isConnected();
    }

    public void connect(SessionListener listener) {
        // Like registerConnectionListener, this requests a session, so registering a listener also
        // starts a login.
        requestSession(listener);
    }

    public void registerConnectionListener(SessionListener listener) {
        requestSession(listener);
    }

    public void disconnect() {
        logout();
    }

    public void sendFriendInvite(String message, String title, RequestListener listener, String recipients) {
        // The arguments shift position: title becomes postToWall's message, message becomes
        // imgPath, and recipients becomes fileName.
        postToWall(title, message, listener, recipients);
    }

    /** The screen size changed: nothing here depends on it. */
    public void resize(int width, int height) {
    }

    /** The platform's context for login screens, or null where the platform needs none. */
    public Object getActivity() {
        return null;
    }
}
