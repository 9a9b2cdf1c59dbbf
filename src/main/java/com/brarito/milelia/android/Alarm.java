package com.brarito.milelia.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;

/**
 * Reminder alarms. Each slot holds one alarm; its time, title and message are kept in the
 * "MileLiaPrefs" preferences (ALARM_i, ALARM_iTITLE, ALARM_iMESSAGE) so AlarmAutoStart can arm
 * them again after a reboot. When an alarm goes off this receiver posts notification 50000 + slot.
 */
public class Alarm extends BroadcastReceiver {

    public static final String PREFS = "MileLiaPrefs";
    public static final int NOTIFICATION_ID_OFFSET = 50000;

    @Override
    public void onReceive(Context context, Intent intent) {
        int slot = intent.getIntExtra("slot", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        forget(context, slot);
        if (title == null || message == null) {
            return;
        }
        Notifications.showNotification(NOTIFICATION_ID_OFFSET + slot, context, title, message, "reminder " + slot, new HashMap<String, Object>());
    }

    /**
     * The game's reminder: the same as schedule.
     */
    public static void setAlarm(Context context, int slot, long delayMs, String title, String message) {
        schedule(context, slot, delayMs, title, message);
    }

    /**
     * Arms the slot delayMs from now, replacing what the slot held. A delay of zero or less goes
     * off at once.
     */
    public static void schedule(Context context, int slot, long delayMs, String title, String message) {
        long time = System.currentTimeMillis() + delayMs;
        context.getSharedPreferences(PREFS, 0).edit()
                .putLong("ALARM_" + slot, time)
                .putString("ALARM_" + slot + "TITLE", title)
                .putString("ALARM_" + slot + "MESSAGE", message)
                .apply();

        Intent intent = new Intent(context, Alarm.class);
        intent.putExtra("slot", slot);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, time, pendingIntent(context, slot, intent));
    }

    public static void cancelAlarm(Context context, int slot) {
        getAlarmManager(context).cancel(pendingIntent(context, slot, new Intent(context, Alarm.class)));
        forget(context, slot);
    }

    static void forget(Context context, int slot) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
        editor.remove("ALARM_" + slot);
        editor.remove("ALARM_" + slot + "TITLE");
        editor.remove("ALARM_" + slot + "MESSAGE");
        editor.apply();
    }

    /**
     * One PendingIntent per slot: the slot is its request code, so arming a slot again replaces
     * its alarm and cancelling finds it.
     */
    static PendingIntent pendingIntent(Context context, int slot, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, slot, intent, flags);
    }

    static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
