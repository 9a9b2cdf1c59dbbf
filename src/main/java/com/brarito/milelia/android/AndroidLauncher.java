/*
 * Builds the game once in onCreate and embeds its libGDX view in a RelativeLayout that becomes the
 * content view. Later callbacks rely on fields set there: facebookManager receives every activity
 * result, and androidPlatform receives the permission result. The launch intent's extras reach the
 * game through its constructor, while notification intents that arrive after launch go to the
 * static MileLiaGame.handleNotification. The static packageName is cached in onCreate so
 * getAppPackageName can be called without an activity.
 */
package com.brarito.milelia.android;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.brarito.iap.IIapManager;
import com.brarito.milelia.MileLiaGame;
import com.facebook.FacebookSdk;

import app.platform.PlatformServices;
import app.android.AmazonIapManager;
import app.android.AndroidPlatform;
import app.android.AppInitializer;
import app.android.FacebookManager;
import app.android.GoogleAnalyticsTracker;
import app.android.GooglePlayIapManager;
import app.android.GooglePlayServices;
import app.android.NoOpGameListener;
import app.android.PlayServicesManager;

/**
 * The Android start: builds the Android platform objects and the game, and hands the game the
 * activity's results, permission results and notification intents.
 */
public class AndroidLauncher extends AndroidApplication {
    /** Request code of the Play Services connection resolution. */
    public static final int RESOLUTION_REQUEST = 9999;
    /** Request code of the runtime permission request. */
    public static final int PERMISSION_REQUEST = 200000;

    public View gameView;
    public RelativeLayout layout;
    public AndroidPlatform androidPlatform;
    public FacebookManager facebookManager;
    public MileLiaGame game;

    /**
     * getAppPackageName returns this default until onCreate has stored the running package's name.
     */
    private static String packageName = "com.brarito.milelia.android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        AppInitializer.initialize(getApplication());
        GooglePlayServices.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Gdx.app = this; // the store manager logs through Gdx.app before initializeForView sets it

        androidPlatform = new AndroidPlatform(this);
        PlayServicesManager playServices = new PlayServicesManager(savedInstanceState, this);
        // An installer name containing "amazon" selects the Amazon store; every other installer
        // gets Google Play, including none, because getInstallerPackage turns null into "".
        IIapManager store = getInstallerPackage().contains("amazon") ? new AmazonIapManager(this) : new GooglePlayIapManager(this);
        facebookManager = new FacebookManager(this);
        PlatformServices platform = new PlatformServices();
        // The same PlatformServices object fills two constructor parameters, and the launch
        // intent's extras become the game's launch parameters.
        game = new MileLiaGame(androidPlatform, playServices, store, new GoogleAnalyticsTracker(this), facebookManager,
                platform, platform, new NoOpGameListener(this), extrasOf(getIntent()));

        layout = new RelativeLayout(this);
        gameView = initializeForView(game, new AndroidApplicationConfiguration());
        layout.addView(gameView);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookManager.onActivityResult(requestCode, resultCode, data);
        // Play Services reconnects only when the resolution request came back OK and a client
        // exists; other request codes are left to the Facebook handler above.
        if (requestCode == RESOLUTION_REQUEST && resultCode == RESULT_OK && GooglePlayServices.client != null) {
            GooglePlayServices.client.connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Only this request code runs the callback, and the grant results are not passed on.
            androidPlatform.invokeCallback();
        }
    }

    /** A notification opened while the game runs hands its extras to the game. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);
        HashMap<String, String> extras = extrasOf(intent);
        // An intent without extras, such as a plain relaunch, is not passed to the game.
        if (!extras.isEmpty()) {
            MileLiaGame.handleNotification(extras);
        }
    }

    /** The intent's extras as the game's launch parameters. */
    public static HashMap<String, String> extrasOf(Intent intent) {
        HashMap<String, String> extras = new HashMap<String, String>();
        // A null intent or an empty bundle yields an empty map. Null values are dropped and the
        // rest are converted with toString, so an int extra of 3 becomes "3".
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    extras.put(key, value.toString());
                }
            }
        }
        return extras;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /** The store that installed the game, or "" when none is known. */
    public String getInstallerPackage() {
        // getInstallerPackageName gives null for an app that no store installed, which is why it
        // is mapped to "".
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        return installer == null ? "" : installer;
    }

    public boolean isUndergroundBuild() {
        return getPackageName().endsWith(".underground");
    }

    public static String getAppPackageName() {
        return packageName;
    }
}
