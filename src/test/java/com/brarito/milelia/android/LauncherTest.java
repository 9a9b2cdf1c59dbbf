/*
 * Drives the Android launcher activity under Robolectric and checks how it connects the shared
 * MileLiaGame statics to Android services. Most tests build a fresh launcher through launch, which
 * runs the activity lifecycle through setup before any assertion, then reach the game's settings,
 * store and screens through MileLiaGame's static getters. Reminders are checked by firing the
 * scheduled alarm's pending intent and idling the main looper so the notification gets posted.
 * Purchases are checked by setting BillingClient's static purchase result before buying. Push
 * tokens are checked by pointing BaseRequest.URL at a local GameServerStandIn and polling the
 * token requests it records.
 */
package com.brarito.milelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Game;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.gcm.WordBuzzInstanceIDService;
import com.brarito.milelia.screens.MainMenuScreen;

import app.android.AndroidPlatform;
import app.android.GooglePlayIapManager;
import json.JsonManager;
import json.objects.request.BaseRequest;
import json.objects.storage.User;
import standin.http.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Runs setup so the activity has been created, started and resumed before it is returned;
     * tests that need no launch extras pass null.
     */
    private static AndroidLauncher launch(Intent intent) {
        return Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
    }

    @Test
    public void theLauncherBuildsTheGameWithTheAndroidPlatformAndItsLaunchExtras() {
        // The "type" extra must reach the game's launchParams unchanged, so the last assertion
        // reads back "general".
        AndroidLauncher launcher = launch(new Intent().putExtra("type", "general"));

        // The launcher's own fields must be the very objects MileLiaGame hands out statically, so
        // code that reaches them either way shares one instance.
        assertSame(launcher.game, MileLiaGame.instance);
        assertSame(launcher.androidPlatform, MileLiaGame.getSettings());
        assertTrue(MileLiaGame.getSettings() instanceof AndroidPlatform);
        assertTrue(MileLiaGame.getIapManager() instanceof GooglePlayIapManager);
        assertSame(launcher.facebookManager, MileLiaGame.getFacebook());
        assertEquals("general", launcher.game.launchParams.get("type"));
    }

    @Test
    public void aGameScreenKeepsSystemGesturesOffTheBoardAndOtherScreensGiveThemBack() {
        AndroidLauncher launcher = launch(null);

        // After setBusy(false) the game view carries exactly one system-gesture exclusion
        // rectangle, the state the test name ties to a game screen; setKeepScreenOn(true) then
        // empties that list.
        MileLiaGame.getSettings().setBusy(false);
        assertEquals(1, launcher.gameView.getSystemGestureExclusionRects().size());

        MileLiaGame.getSettings().setKeepScreenOn(true);
        assertTrue(launcher.gameView.getSystemGestureExclusionRects().isEmpty());
    }

    @Test
    public void aGooglePlayPurchaseTheUserLeavesGrantsNothing() {
        AndroidLauncher launcher = launch(null);
        GooglePlayIapManager store = (GooglePlayIapManager) MileLiaGame.getIapManager();
        // The number of runnables queued on the launcher is taken before buying, so the later
        // equality shows the cancelled flow posted nothing back to the game.
        int posted = launcher.getRunnables().size;

        // connect runs before purchase so the store has a billing connection, and USER_CANCELED is
        // set before purchase so the flow it starts ends as a user cancel.
        store.connect();
        BillingClient.purchaseFlowResult = BillingClient.BillingResponseCode.USER_CANCELED;
        // Buys one unit of the first money item in StoreList.
        store.purchase(StoreList.getMoneyItemIds().get(0), 1);

        assertEquals(posted, launcher.getRunnables().size);
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void aReminderFromTheGameFiresAndPostsItsNotification() throws Exception {
        AndroidLauncher launcher = launch(null);
        // The shadow exposes the alarms held by the launcher's AlarmManager, together with their
        // pending intents.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));

        // Schedules one reminder through the platform settings with a title and a message; exactly
        // one alarm must result.
        MileLiaGame.getSettings().scheduleNotification(60000, 2, "Lives full", "Play again");

        assertEquals(1, alarms.getScheduledAlarms().size());
        // Sending the pending intent fires the alarm at once instead of waiting for its time, and
        // idling the main looper then lets the receiver run and post its notification.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // The notification is looked up under id 50002, and its title and text must match the
        // scheduled strings.
        Notification posted = Shadows.shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(50002);
        assertEquals("Lives full", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play again", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anOpenedInvitationTakesTheGameToTheMenuWithTheInvitation() throws Exception {
        // Keeps the controller instead of using launch, because newIntent must later reach this
        // same running activity.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        MainMenuScreen menu = new MainMenuScreen(true);
        // Sets Game's screen field directly through reflection, so a fresh MainMenuScreen is
        // current without a screen transition; its nextScreen then records where a new intent
        // sends the game.
        Field screen = Game.class.getDeclaredField("screen");
        screen.setAccessible(true);
        screen.set(launcher.game, menu);

        // A general intent must leave the menu where it is, so nextScreen stays null.
        controller.newIntent(new Intent().putExtra("type", "general"));
        assertNull(menu.nextScreen);

        // A multiplayer-invite intent carries its invitation id, and the menu must then move to a
        // new MainMenuScreen whose launchData holds "inv-9".
        Intent opened = new Intent().putExtra("type", "multiplayer-invite").putExtra("invitation-id", "inv-9");
        controller.newIntent(opened);

        assertTrue(menu.nextScreen instanceof MainMenuScreen);
        assertEquals("inv-9", ((MainMenuScreen) menu.nextScreen).launchData.get("invitation-id"));
    }

    @Test
    public void aNewPushTokenAndItsRefreshAreSentToTheServer() throws Exception {
        AndroidLauncher launcher = launch(null);
        GameServerStandIn server = GameServerStandIn.start(0);
        try {
            // BaseRequest.URL is pointed at the server before anything is sent, so the game's
            // token requests land in its tokenRequests list.
            BaseRequest.URL = server.getUrl();
            User me = new User();
            me.setId("user-1");
            // A user with id user-1 is written as JSON to data/me.dat under the app's files
            // directory, and the refresh request must later carry that id.
            File userFile = new File(launcher.getFilesDir(), "data/me.dat");
            // Files.write does not create missing directories, so the data directory is made
            // first.
            userFile.getParentFile().mkdirs();
            Files.write(userFile.toPath(), JsonManager.getString(me).getBytes(StandardCharsets.UTF_8));

            // requestSync yields the first token request and onTokenRefresh on a freshly created
            // WordBuzzInstanceIDService yields the second; both arrive asynchronously, so each is
            // awaited by polling.
            MileLiaGame.getSettings().requestSync();
            waitForTokenRequests(server, 1);
            Robolectric.buildService(WordBuzzInstanceIDService.class).create().get().onTokenRefresh();
            waitForTokenRequests(server, 2);

            // The refresh request must name the stored user and carry the same token as the first
            // request.
            assertEquals("user-1", server.tokenRequests.get(1).getUserId());
            assertEquals(server.tokenRequests.get(0).getTokens().get(0).getToken(),
                    server.tokenRequests.get(1).getTokens().get(0).getToken());
        } finally {
            // Runs even when an assertion fails, so the server is not left running for later
            // tests.
            server.stop();
        }
    }

    /**
     * Polls every 50 ms, at most 200 times (about 10 seconds), until count token requests are
     * recorded, then asserts the exact count, so both a timeout and an extra request fail.
     */
    private static void waitForTokenRequests(GameServerStandIn server, int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.tokenRequests.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, server.tokenRequests.size());
    }
}
