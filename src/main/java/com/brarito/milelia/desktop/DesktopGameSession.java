package com.brarito.milelia.desktop;

import java.net.URI;
import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.brarito.milelia.MileLiaGame;

import app.ads.AdProvider;
import app.game.GameSession;
import app.http.ResultCallback;
import json.objects.request.BaseRequest;
import json.objects.storage.RemoteSettings;

/**
 * The desktop's game session: no ads, no notifications, no permissions, no other apps. The game
 * server's address comes from the system property "milelia.server" (default
 * http://127.0.0.1:8080/), or this machine's as Ctrl+R / Ctrl+S step on; the multiplayer server's host is
 * that address's host.
 */
public class DesktopGameSession implements GameSession {
    public static final String SERVER_PROPERTY = "milelia.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.brarito.milelia.android";

    @Override
    public HashMap<String, AdProvider> getAdProviders() {
        return new HashMap<String, AdProvider>();
    }

    /** The servers Ctrl+R and Ctrl+S step through: the given one, then this machine's. */
    public final String[] debugOptions = new java.util.LinkedHashSet<String>(java.util.Arrays.asList(
            System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER), DEFAULT_SERVER, "http://localhost:8080/")).toArray(new String[0]);
    public int debugOption;

    /** The game server's URL. */
    @Override
    public String getServerUrlOverride() {
        return debugOptions[debugOption];
    }

    @Override
    public void nextDebugOption() {
        stepDebugOption(1);
    }

    @Override
    public void previousDebugOption() {
        stepDebugOption(debugOptions.length - 1);
    }

    /** Steps the server on; the next request goes to it. */
    public void stepDebugOption(int step) {
        debugOption = (debugOption + step) % debugOptions.length;
        BaseRequest.URL = MileLiaGame.getDefaultUrl();
        Gdx.app.log("Server", BaseRequest.URL);
    }

    @Override
    public String getServerHostOverride() {
        return URI.create(getServerUrlOverride()).getHost();
    }

    /** The desktop has no Android API level. */
    @Override
    public int getApiLevel() {
        return 0;
    }

    @Override
    public String getBuildName() {
        return MileLiaGame.getVersionCode() + " Desktop";
    }

    @Override
    public long getVersionCode() {
        return MileLiaGame.getVersionCode();
    }

    @Override
    public String getReviewKey() {
        return "desktop";
    }

    @Override
    public void cancelNotification(int id) {
    }

    /** Nothing needs a permission on the desktop: the request is granted at once. */
    @Override
    public void requestPermissions(ResultCallback callback) {
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    @Override
    public void setSystemGesturesEnabled(boolean enabled) {
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isPremium() {
        return true;
    }

    @Override
    public boolean isAmazonUnderground() {
        return false;
    }

    @Override
    public boolean needsPermissions() {
        return false;
    }

    @Override
    public void registerPushToken() {
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    @Override
    public void save() {
    }

    @Override
    public void createNotificationChannels() {
    }

    @Override
    public boolean isLargeScreen() {
        return false;
    }

    @Override
    public void finish() {
    }

    /** Rating opens the store page in the browser. */
    @Override
    public void openStorePage() {
        Gdx.net.openURI(STORE_PAGE);
    }

    @Override
    public String getPlatformName() {
        return "Desktop";
    }

    @Override
    public boolean isGestureNavigation() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public boolean isUndergroundBuild() {
        return false;
    }

    /** The desktop plays no rewarded videos, so the listener is never called. */
    @Override
    public void addRewardedVideoListener(StateListener listener) {
    }

    @Override
    public String getUsername() {
        return null;
    }

    /** Notifications are always disabled on the desktop. */
    @Override
    public boolean areNotificationsDisabled() {
        return true;
    }

    @Override
    public void addDefaultAdProviders(RemoteSettings settings) {
    }

    /** Reminders are not shown on the desktop. */
    @Override
    public void scheduleNotification(long delay, int id, String title, String message) {
    }

    @Override
    public boolean isOtherGameInstalled(int gameId) {
        return false;
    }

    @Override
    public void openAppSettings() {
    }

    @Override
    public boolean isAdsDisabled() {
        return true;
    }
}
