package com.brarito.milelia.desktop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import com.brarito.social.RequestListener;

import app.social.PermissionsCallback;
import app.social.SessionListener;
import app.social.SocialProvider;

/**
 * The desktop's Facebook stand-in. There is no Facebook app on the desktop: a session exists
 * only when the system properties "milelia.facebook.token" (the access token) and
 * "milelia.facebook.id" (the Facebook user id) are set, and then logging in hands the game that
 * token. Posts and game requests are not sent.
 */
public class DesktopSocialProvider extends SocialProvider {
    public static final String TOKEN_PROPERTY = "milelia.facebook.token";
    public static final String ID_PROPERTY = "milelia.facebook.id";

    private boolean loggedIn;

    public String getUserId() {
        return System.getProperty(ID_PROPERTY);
    }

    private boolean isConfigured() {
        return System.getProperty(TOKEN_PROPERTY) != null && getUserId() != null;
    }

    @Override
    public boolean isReady() {
        return isConfigured();
    }

    @Override
    public boolean isConnected() {
        return loggedIn;
    }

    @Override
    public void requestSession(SessionListener listener) {
        loggedIn = isConfigured();
        if (listener == null) {
            return;
        }
        if (loggedIn) {
            listener.onConnected();
        } else {
            // A blank message: the game shows no error when the desktop has no Facebook sign-in.
            listener.onError("");
        }
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public String getAccessToken() {
        return loggedIn ? System.getProperty(TOKEN_PROPERTY) : null;
    }

    @Override
    public void postToWall(String title, String message, RequestListener listener, String recipients) {
        if (listener != null) {
            listener.onRequestFinished(RequestListener.Result.CANCELED, new HashSet<String>(), null);
        }
    }

    @Override
    public boolean hasSession() {
        return loggedIn;
    }

    @Override
    public void sendEvent(String eventName, HashMap<String, Object> data) {
    }

    @Override
    public void logPurchase(double value, String currency, HashMap<String, Object> data) {
    }

    /** A logged-in stand-in user has granted every permission asked for. */
    @Override
    public void requestPermissions(List<String> permissions, boolean requirePublish, PermissionsCallback callback) {
        if (callback != null) {
            callback.onPermissions(loggedIn ? new HashSet<String>(permissions) : new HashSet<String>());
        }
    }

    @Override
    public void reportScore(int wordsFound, int wordCount) {
    }
}
