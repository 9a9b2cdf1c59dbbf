/*
 * Implements the game's platform session on Android by passing calls to the launcher activity and
 * to platform services. The constructor may start a background reverse-geocode that fills
 * countryCode. requestPermissions stores a callback that either it or invokeCallback completes.
 * getAdProviders builds the ad providers once and caches them in adProviders, which
 * addRewardedVideoListener then reads. Version, store, notification and installed-package queries
 * go through the package manager and the alarm and notification helpers, and the installer package
 * decides which ad providers and store links are used.
 */
package app.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.Alarm;
import com.brarito.milelia.android.AndroidLauncher;
import com.brarito.milelia.android.Notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.AdProvider;
import app.game.GameSession;
import app.gcm.TokenRegistry;
import app.http.ResultCallback;
import ads.AdMobAds;
import ads.FacebookAdProvider;
import mediation.VungleAdProvider;
import util.StringUtils;
import permissions.PermissionRequester;
import compat.PermissionUtil;
import com.badlogic.gdx.Gdx;
import json.objects.storage.RemoteSettings;

public class AndroidPlatform implements GameSession {

    public final AndroidLauncher launcher;
    /**
     * Built during field initialization, before the constructor body assigns launcher;
     * buildPermissionArray only fills a local list, so the unset launcher does not matter here. It
     * holds the seven permissions from addPermissions, in that order.
     */
    public final String[] requiredPermissions = buildPermissionArray();
    /**
     * Null until getAdProviders first runs; after that it is the cached map of providers keyed by
     * names such as "AdMob" and "Facebook".
     */
    public HashMap<String, AdProvider> adProviders;
    /**
     * Set by requestPermissions and called by invokeCallback.
     */
    public ResultCallback callback;
    /**
     * Written from the Location-Thread that lookupCountry starts; it stays null when there is no
     * last location or no geocoder.
     */
    public String countryCode;

    public AndroidPlatform(final AndroidLauncher launcher) {
        this.launcher = launcher;
        // Below API 23 the country lookup is never started from here; on 23 and up it starts only
        // if fine or coarse location is already granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (launcher.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    launcher.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lookupCountry();
            }
        }
    }

    /**
     * Returns FLAG_IMMUTABLE on API 23 and above and 0 below, so callers can OR it into
     * PendingIntent flags on any version.
     */
    public static int immutableFlag() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    @Override
    public boolean isLoggingEnabled() {
        return MileLiaGame.isLoggingEnabled();
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public boolean isUndergroundBuild() {
        return launcher.isUndergroundBuild();
    }

    @Override
    public void setSystemGesturesEnabled(boolean enabled) {
        // Gesture exclusion rects exist only from API 29, so on older versions the call does
        // nothing. Disabling sets one rect over the whole libGDX surface, for example 0,0 to
        // 1080x2340; enabling passes an empty list, which clears any exclusion set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<Rect> rects = new ArrayList<>();

            if (!enabled) {
                rects.add(new Rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
            }

            launcher.gameView.setSystemGestureExclusionRects(rects);
        }
    }

    @Override
    public void requestPermissions(final ResultCallback resultCallback) {
        // The callback is stored before the check so that invokeCallback can reach it after a
        // request is made.
        callback = resultCallback;
        boolean needsPermission = false;

        for (final String requiredPermission : requiredPermissions) {
            if (checkPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                needsPermission = true;
                PermissionRequester.requestPermissions(launcher.getActivity(), requiredPermissions, AndroidLauncher.PERMISSION_REQUEST);
            }
        }

        // When every permission is already granted, the callback runs at once with null; otherwise
        // it is not called here.
        if (!needsPermission) {
            resultCallback.onResult(null);
        }
    }

    /**
     * Appends to the caller's list without clearing it, so a non-empty list keeps its earlier
     * entries and can end up with duplicates.
     */
    public final void addPermissions(final ArrayList<String> plist) {
        plist.add(Manifest.permission.VIBRATE);
        plist.add(Manifest.permission.INTERNET);
        plist.add(Manifest.permission.WAKE_LOCK);
        plist.add(Manifest.permission.ACCESS_NETWORK_STATE);
        plist.add(Manifest.permission.ACCESS_WIFI_STATE);
        plist.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        plist.add(Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or another status code from the compat helper,
     * checked against the launcher's activity.
     */
    public final int checkPermission(final String permissionName) {
        return PermissionUtil.checkSelfPermission(launcher.getActivity(), permissionName);
    }

    /**
     * Requires requestPermissions to have stored a callback first, or this throws a
     * NullPointerException.
     */
    public void invokeCallback() {
        callback.onResult(null);
    }

    public void lookupCountry() {
        // Returns early once a country code is known, so repeated calls start no extra threads; a
        // failed lookup leaves it empty, and a later call tries again.
        if (!StringUtils.isEmpty(countryCode)) {
            return;
        }
        // Geocoder.getFromLocation can block on network I/O, so the lookup runs on its own thread
        // and the caller returns at once.
        Thread locationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a geocoder backend, or without a last known network fix, countryCode
                    // is left unchanged.
                    if (Geocoder.isPresent()) {
                        Location r = lastKnownLocation();
                        if (r == null) {
                            return;
                        }
                        Geocoder gcd = new Geocoder(launcher.getAppContext());

                        List<Address> list = gcd.getFromLocation(r.getLatitude(), r.getLongitude(), 1);
                        // An empty result list makes get(0) throw IndexOutOfBoundsException; the
                        // catch below reports it and countryCode stays unset.
                        countryCode = list.get(0).getCountryCode();
                    }
                } catch (Exception e) {
                    MileLiaGame.reportError(e, false);
                }
            }
        }, "Location-Thread");

        locationThread.start();
    }

    /**
     * Uses only the network provider's last cached fix and makes no new location request, so the
     * result may be null or stale.
     */
    public final Location lastKnownLocation() {
        return getNetworkLocation();
    }

    @Override
    public void scheduleNotification(long delay, int id, String title, String message) {
        // The id is passed through so that cancelNotification can later cancel the same alarm.
        Alarm.setAlarm(launcher.getAppContext(), id, delay, title, message);
    }

    @Override
    public int getApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public boolean supportsNotifications() {
        return true;
    }

    @Override
    public void cancelNotification(int id) {
        Alarm.cancelAlarm(launcher.getAppContext(), id);
        // Besides the alarm, id 1 also cancels notification 50001.
        if (id == 1) {
            Notifications.cancelNotification(Alarm.NOTIFICATION_ID_OFFSET + 1, launcher.getAppContext());
        }
    }

    @Override
    public HashMap<String, AdProvider> getAdProviders() {
        // Rebuilds when nothing is cached, or when ads are on but the cached map is empty. For
        // example, the map is rebuilt if both constructors threw earlier, or if ads were off at
        // the first call and are on now. While ads stay off, the cached empty map is returned
        // without rebuilding.
        if (adProviders == null || (!MileLiaGame.getAdvertsManager().isAdFree() && adProviders.size() == 0)) {
            adProviders = new HashMap<>();

            if (!MileLiaGame.getAdvertsManager().isAdFree()) {
                // Each provider is built in its own try, so a failure in one still lets the other
                // be added; errors are reported, not rethrown.
                try {
                    AdMobAds admobAds = new AdMobAds(launcher);
                    adProviders.put("AdMob", admobAds);
                } catch (Exception e) {
                    MileLiaGame.reportError(e, true);
                }

                try {
                    // Facebook is added only when getInstallerPackage returns com.android.vending
                    // or an empty string; with any other installer the map holds at most AdMob.
                    if (launcher.getInstallerPackage().equals("com.android.vending") || launcher.getInstallerPackage().equals("")) {
                        FacebookAdProvider facebookAds = new FacebookAdProvider(launcher);
                        adProviders.put("Facebook", facebookAds);
                    }
                } catch (Exception e) {
                    MileLiaGame.reportError(e, true);
                }
            }
        }

        return adProviders;
    }

    @Override
    public boolean areNotificationsDisabled() {
        return !Notifications.areNotificationsEnabled(launcher.getAppContext());
    }

    @Override
    public boolean isAmazonUnderground() {
        return launcher.isUndergroundBuild();
    }

    @Override
    public void registerPushToken() {
        try {
            // Failures while starting the background token fetch are reported instead of being
            // thrown to the caller.
            new TokenRegistry(launcher.getAppContext()).fetchTokenInBackground("YOUR_GCM_SENDER_ID", "GCM");
        } catch (Exception e) {
            MileLiaGame.reportError(e, true);
        }
    }

    @Override
    public void addDefaultAdProviders(final RemoteSettings remoteSettings) {
        // Appends to the remote settings lists, so any entries already there stay ahead of these
        // defaults and duplicates are not filtered out.
        remoteSettings.bannerAdProviders.add("Amazon");
        remoteSettings.bannerAdProviders.add("Facebook");
        remoteSettings.bannerAdProviders.add("AdMob");

        remoteSettings.interstitialAdProviders.add("Facebook");
        remoteSettings.interstitialAdProviders.add("AdMob");
        remoteSettings.interstitialAdProviders.add("Vungle");
    }

    @Override
    public void save() {
    }

    @Override
    public boolean isLargeScreen() {
        final Configuration configuration = launcher.getAppContext().getResources().getConfiguration();
        // Masks the size bits out of screenLayout; size values of 3 and up pass this check.
        final boolean xlarge = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        if (xlarge) {
            final DisplayMetrics metrics = new DisplayMetrics();
            launcher.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int density = metrics.densityDpi;
            // Only these four exact densityDpi values return true, so a layout that passes the
            // size check but has any other density counts as not large.
            return density == 240 || density == 160 || density == 213 || density == 320;
        } else {
            return false;
        }
    }


    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void openStorePage() {
        try {
            // An installer other than com.amazon.venezia, on a build that is not underground,
            // opens the market URI for this package. An underground build opens the amzn link to
            // the underground package. The remaining case opens the amzn link to the regular
            // package.
            if (!launcher.getInstallerPackage().equals("com.amazon.venezia") && !isAmazonUnderground()) {
                launcher.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AndroidLauncher.getAppPackageName())));
            } else if (isAmazonUnderground()) {
                Gdx.net.openURI("amzn://apps/android?p=com.brarito.milelia.android.underground");
            } else {
                Gdx.net.openURI("amzn://apps/android?p=com.brarito.milelia.android");
            }
        } catch (Exception e) {
            // Any failure above, such as no app handling the chosen URI, retries the market URI.
            // If nothing handles that either, the exception is logged and the https store page is
            // opened; an exception from that last call reaches the caller.
            try {
                launcher.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AndroidLauncher.getAppPackageName())));
            } catch (ActivityNotFoundException anfe) {
                MileLiaGame.getCrashReporter().logException(anfe);
                launcher.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AndroidLauncher.getAppPackageName())));
            }
        }

    }

    @Override
    public boolean isGestureNavigation() {
        // 2 is the gesture navigation mode
        return (getNavBarMode(launcher.getAppContext()) == 2);
    }

    public static int getNavBarMode(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such resource, so the mode falls back
        // to 0 in that case.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer",
                "android");
        if (resourceId > 0) {
            return resources.getInteger(resourceId);
        } else {
            return 0;
        }
    }

    @Override
    public boolean needsPermissions() {
        // Returns true at the first permission that is not granted; when all are granted, or the
        // array is empty, it returns false.
        for (final String requiredPermission : requiredPermissions) {
            if (checkPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isPremium() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return "Android";
    }

    @Override
    public String getServerUrlOverride() {
        return null;
    }

    @Override
    public long getVersionCode() {
        try {
            final PackageInfo info = launcher.getAppContext().getPackageManager().getPackageInfo(launcher.getAppContext().getPackageName(), 0);
            return currentVersionCode(info);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package is not found, the version code falls back to 1.
            return 1;
        }
    }

    public final long currentVersionCode(final PackageInfo info) {
        // From API 28 the long code is used, which also carries the major version in its upper 32
        // bits; older releases only have the int versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        } else {
            return info.versionCode;
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void createNotificationChannels() {
        Notifications.createNotificationChannels(launcher.getAppContext());
    }

    @Override
    public void addRewardedVideoListener(StateListener listener) {
        // Requires getAdProviders to have run first, because adProviders is null until then.
        HashMap<String, AdProvider> providers = adProviders;
        AdProvider vungleAdProvider = providers.get("Vungle");

        // With no Vungle provider, or one with no interstitial loaded, the listener gets false at
        // once. A loaded provider that is not a VungleAdProvider never notifies the listener.
        if (vungleAdProvider != null && vungleAdProvider.isInterstitialLoaded()) {
            if (vungleAdProvider instanceof VungleAdProvider) {
                ((VungleAdProvider) vungleAdProvider).addListener(listener);
            }
        } else {
            listener.onChanged(false);
        }
    }

    @Override
    public boolean isOtherGameInstalled(int gameId) {
        // Each id maps to fixed package names; for id 10, either of its two packages counts as
        // installed.
        switch (gameId) {
            case 10: {
                return isPackageInstalled("com.solvetor.wordburst") || isPackageInstalled("com.solvetor.wordburst.underground");
            }
            case 11: {
                return isPackageInstalled("com.solvetor.wordnut");
            }
        }

        // Any other game id returns false.
        return false;
    }

    @Override
    public void openAppSettings() {
        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", launcher.getActivity().getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in a task of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.getActivity().startActivity(i);
    }

    public final boolean isPackageInstalled(final String packageName) {
        final PackageManager packageManager = launcher.getAppContext().getPackageManager();
        boolean installed;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and that exception is read as false.
            packageManager.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (final PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public String getReviewKey() {
        String packageName = launcher.getActivity().getPackageName();
        String installerPackage = launcher.getInstallerPackage();

        // The "underground" package check comes first, so an underground build from an installer
        // containing "amazon" gets "amazon-underground". An underground package from any other
        // installer falls through to "android".
        if (packageName != null && packageName.contains("underground") && installerPackage.contains("amazon")) {
            return "amazon-underground";
        } else if (installerPackage.contains("amazon")) {
            return "amazon";
        } else {
            return "android";
        }
    }

    @Override
    public String getBuildName() {
        try {
            final PackageInfo info = launcher.getAppContext().getPackageManager().getPackageInfo(launcher.getAppContext().getPackageName(), 0);
            // Appends " Debug" when logging is disabled and nothing when it is enabled, so version
            // "1.2" with logging off gives "1.2 Debug".
            return info.versionName + (MileLiaGame.isLoggingEnabled() ? "" : " Debug");
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown" + (MileLiaGame.isLoggingEnabled() ? " Release" : " Debug");
        }
    }

    public final android.location.Location getNetworkLocation() {
        return getLocationForProvider(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public final android.location.Location getLocationForProvider(final String provider) {
        android.location.Location location = null;
        try {
            final LocationManager locationManager = (LocationManager) launcher.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager or a disabled provider yields null without querying the
            // last location.
            boolean isEnabled = locationManager != null && locationManager.isProviderEnabled(provider);

            if (isEnabled) {
                location = locationManager.getLastKnownLocation(provider);
            }
        } catch (final Exception e) {
            // Any exception, including a SecurityException when location permission is not
            // granted, is reported without being rethrown and leaves the result null.
            MileLiaGame.reportError(e, false);
        }
        return location;
    }

    public final String[] buildPermissionArray() {
        // Gathers the permissions through addPermissions into a fresh list, then copies them into
        // an array.
        ArrayList<String> dlist = new ArrayList<>();
        addPermissions(dlist);
        return dlist.toArray(new String[0]);
    }

}
