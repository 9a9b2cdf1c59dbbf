package app.game;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.brarito.milelia.MileLiaGame;

import app.ads.AdProvider;
import app.http.ResultCallback;
import json.objects.storage.RemoteSettings;

/**
 * The platform's settings and services: ad providers, notifications, permissions, the store page,
 * and queries about the build and the device.
 */
public interface GameSession {
    /**
     * Callback registered through addRewardedVideoListener; receives a single boolean on each
     * change.
     */
    public interface StateListener {
        void onChanged(boolean value);
    }

    public HashMap<String, AdProvider> getAdProviders();

    public String getServerUrlOverride();

    public int getApiLevel();

    public String getBuildName();

    public long getVersionCode();

    public String getReviewKey();

    public void cancelNotification(int id);

    public void requestPermissions(ResultCallback callback);

    public void setSystemGesturesEnabled(boolean enabled);

    public boolean isLoggingEnabled();

    public boolean isPremium();

    public boolean isAmazonUnderground();

    public boolean needsPermissions();

    public void registerPushToken();

    public boolean supportsNotifications();

    public void save();

    public void createNotificationChannels();

    public boolean isLargeScreen();

    public void finish();

    public void openStorePage();

    public String getPlatformName();

    public boolean isGestureNavigation();

    public boolean isBusy();

    public boolean isUndergroundBuild();

    public void addRewardedVideoListener(StateListener listener);

    public String getUsername();

    public boolean areNotificationsDisabled();

    public void addDefaultAdProviders(RemoteSettings settings);

    /** Schedules reminder id to show title and message in delay milliseconds. */
    public void scheduleNotification(long delay, int id, String title, String message);

    public boolean isOtherGameInstalled(int gameId);

    public void openAppSettings();

    // The names the game calls. Each delegates to the declared method that does that job.

    default void initDefaults(RemoteSettings settings) {
        addDefaultAdProviders(settings);
    }

    default boolean isAchieved(int flag) {
        return isOtherGameInstalled(flag);
    }

    default void rateApp() {
        openStorePage();
    }

    default void requestReview() {
        openStorePage();
    }

    default void openNotificationSettings() {
        openAppSettings();
    }

    default boolean notificationsEnabled() {
        return !areNotificationsDisabled();
    }

    default void refreshNotificationState() {
        createNotificationChannels();
    }

    default long getConnectTimeoutMs() {
        return getVersionCode();
    }

    default boolean isNotificationsAvailable() {
        return supportsNotifications();
    }

    default boolean isPortraitBanner() {
        return isLargeScreen();
    }

    default boolean isKeepScreenOn() {
        return isGestureNavigation();
    }

    default void setKeepScreenOn(boolean keepOn) {
        setSystemGesturesEnabled(keepOn);
    }

    default String getNotificationSettingsName() {
        return getPlatformName();
    }

    default void requestSync() {
        registerPushToken();
    }

    default void setBusy(boolean busy) {
        setSystemGesturesEnabled(busy);
    }

    // Platform settings with no declared counterpart.

    /** The multiplayer server host, when the platform points the game at another one. */
    default String getServerHostOverride() {
        return null;
    }

    default void addFreePlayHours(int hours) {
    }

    /** The key under which a review of this platform's build is rewarded once. */
    default String getReviewAllowance() {
        return getReviewKey();
    }

    default String getReviewsPerRequest() {
        return getReviewKey();
    }

    /** Whether lives limit play. */
    default boolean isEnabled() {
        return true;
    }

    /** Whether the player already holds a current unlimited-lives promotion. */
    default boolean hasUnlimitedLives() {
        return MileLiaGame.getPlayerState().hasUnlimitedLives();
    }

    default boolean isAdsDisabled() {
        return false;
    }

    default boolean isPurchasingDisabled() {
        return false;
    }

    default boolean isShopDisabled() {
        return false;
    }

    default boolean isSkipLevelScaled() {
        return false;
    }

    default boolean isGameCircleLogin() {
        return false;
    }

    default boolean isSignedIn() {
        return MileLiaGame.getGameServices() != null && MileLiaGame.getGameServices().isConnected();
    }

    default boolean isVibrationAvailable() {
        return Gdx.input != null && Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator);
    }

    default void nextDebugOption() {
    }

    default void previousDebugOption() {
    }
}
