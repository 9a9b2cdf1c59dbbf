/*
 * Checks the reminder and push-message paths without an activity, using the Robolectric
 * application as the context. Reminders live in the MileLiaPrefs preferences and AlarmAutoStart
 * schedules them again on a boot broadcast; a test fires the first alarm through its pending
 * intent and idles the main looper so the notification reaches the shadow NotificationManager.
 * Push messages are built by pushIntent as c2dm RECEIVE intents, then either run directly through
 * GcmBroadcastReceiver as a service by push, or broadcast so the test can follow the service the
 * broadcast starts. opened unwraps a posted notification's content intent to read the extras the
 * game would be opened with.
 */
package com.brarito.milelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brarito.milelia.android.gcm.GcmBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushAndReminderTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the shadow, whose list of scheduled alarms the tests count and fire.
     */
    private static ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    private static void push(String... keysAndValues) {
        // Creates GcmBroadcastReceiver as a service with the push intent and delivers one start
        // command (flags 0, start id 1), so its onStartCommand handles the message.
        Robolectric.buildService(GcmBroadcastReceiver.class, pushIntent(keysAndValues)).create().startCommand(0, 1);
    }

    private static Intent pushIntent(String... keysAndValues) {
        // Adds a from extra, then reads keysAndValues in pairs, even positions as keys and odd
        // ones as values: push("type", "general") gives the extra type=general; an odd-length list
        // throws ArrayIndexOutOfBoundsException on its last key.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private static Intent opened(Notification notification) {
        // Robolectric's shadow of the PendingIntent keeps the Intent it was made with, so the
        // extras can be read without sending it.
        return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void afterARebootStoredRemindersAreScheduledAgainAndFire() throws Exception {
        // Stores one reminder under ALARM_3, firing 100000 ms from now, with its title and message
        // under the same key plus TITLE and MESSAGE; commit writes synchronously, so the receiver
        // sees it.
        context().getSharedPreferences("MileLiaPrefs", 0).edit()
                .putLong("ALARM_3", System.currentTimeMillis() + 100000)
                .putString("ALARM_3TITLE", "Come back").putString("ALARM_3MESSAGE", "The bees miss you").commit();

        // A BOOT_COMPLETED intent makes AlarmAutoStart read the stored reminders; exactly one
        // alarm must result from the one stored.
        new AlarmAutoStart().onReceive(context(), new Intent("android.intent.action.BOOT_COMPLETED"));

        assertEquals(1, alarms().getScheduledAlarms().size());
        // Firing the alarm and idling the looper must post notification 50003 carrying the stored
        // title.
        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification posted = Shadows.shadowOf(notifications()).getNotification(50003);
        assertNotNull(posted);
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aRebootWithNoStoredRemindersSchedulesTheDefaultOnes() {
        // With no stored reminders the boot receiver must schedule four alarms.
        new AlarmAutoStart().onReceive(context(), new Intent("android.intent.action.BOOT_COMPLETED"));

        assertEquals(4, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aGeneralPushPostsItsNotificationWithTheLaunchExtras() {
        // A general push posts notification 50003, and its content intent must carry the push's
        // type and message as extras.
        push("type", "general", "title", "Hello", "message", "New levels");

        Notification posted = Shadows.shadowOf(notifications()).getNotification(50003);
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("general", opened(posted).getStringExtra("type"));
        assertEquals("New levels", opened(posted).getStringExtra("message"));
    }

    @Test
    public void anInvitationPushPostsAndItsDeleteCancels() {
        GcmBroadcastReceiver receiver = new GcmBroadcastReceiver();
        // The notification id comes from the receiver's own method for the invitation id, so the
        // test needs no knowledge of how it is derived; the same id then shows that the delete
        // push cancels that notification.
        int id = receiver.invitationNotificationId("inv-7");

        push("type", "multiplayer-invite", "from-name", "Ann", "invitation-id", "inv-7", "game-type", "1");

        Notification posted = Shadows.shadowOf(notifications()).getNotification(id);
        assertEquals("multiplayer-invite", opened(posted).getStringExtra("type"));
        assertEquals("inv-7", opened(posted).getStringExtra("invitation-id"));

        push("type", "multiplayer-invite-delete", "invitation-id", "inv-7");

        assertNull(Shadows.shadowOf(notifications()).getNotification(id));
    }

    @Test
    public void anInvitationPushBroadcastThroughTheManifestsReceiverPostsItsNotification() throws Exception {
        Intent broadcast = pushIntent("type", "multiplayer-invite", "from-name", "Ann", "invitation-id", "inv-9", "game-type", "1");
        // The broadcast goes out with the app's package name as its category, and idling the
        // looper delivers it.
        context().sendBroadcast(broadcast.addCategory(context().getPackageName()));
        ShadowLooper.idleMainLooper();

        // Robolectric records started services without running them, so the test resolves the
        // recorded intent through the package manager to find the service class declared for it,
        // then creates and starts that service itself.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ResolveInfo service = context().getPackageManager().resolveService(started, 0);
        assertNotNull("the manifest's push service takes the forwarded message", service);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), started).create().startCommand(0, 1);

        Notification posted = Shadows.shadowOf(notifications()).getNotification(new GcmBroadcastReceiver().invitationNotificationId("inv-9"));
        assertEquals("inv-9", opened(posted).getStringExtra("invitation-id"));
    }

    @Test
    public void aWaitingPlayerPushPostsPerGameTypeAndAnUnknownTypeIsDropped() {
        // Game type 1 must post notification 80000001 while type 999 posts nothing, so the total
        // stays at one.
        push("type", "player-waiting", "game-type", "1");
        push("type", "player-waiting", "game-type", "999");

        assertNotNull(Shadows.shadowOf(notifications()).getNotification(80000001));
        assertEquals(1, Shadows.shadowOf(notifications()).getAllNotifications().size());
    }
}
