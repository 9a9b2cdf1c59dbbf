package com.brarito.milelia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Housekeeping for the stored reminders around AlarmAutoStart's restore of slots 1 to 5.
 */
public class AlarmScheduler {

    /** The game stores reminders in slots 1 (lives full) to 7 (twelve weeks). */
    public static final int LAST_SLOT = 7;

    /**
     * Arms again every stored reminder still ahead, whatever broadcast woke the receiver, so the
     * slots above 5, which the boot restore leaves out, come back too.
     */
    public static void scheduleAlarms(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Alarm.PREFS, 0);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= LAST_SLOT; i++) {
            long time = settings.getLong("ALARM_" + i, 0);
            if (time > now) {
                Alarm.schedule(context, i, time - now, settings.getString("ALARM_" + i + "TITLE", ""),
                        settings.getString("ALARM_" + i + "MESSAGE", ""));
            }
        }
    }

    /**
     * Drops the stored record of every reminder whose time has passed. An alarm already handed to
     * the AlarmManager still goes off once; the record only stops it coming back on a later boot.
     */
    public static void cancelAlarms(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Alarm.PREFS, 0);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= LAST_SLOT; i++) {
            long time = settings.getLong("ALARM_" + i, 0);
            if (time != 0 && time <= now) {
                Alarm.forget(context, i);
            }
        }
    }
}
