/*
 * Broadcast receiver that handles notification alarms: it calls the alarm scheduler, restores up
 * to five stored alarms after a boot or seeds default ones, then calls the scheduler's cancel.
 * Each step sits in its own try, so a failure in one does not stop the next.
 */
package com.brarito.milelia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmAutoStart extends BroadcastReceiver {
	@Override
	public void onReceive (Context context, Intent intent) {
		try {
			AlarmScheduler.scheduleAlarms(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A null action throws here and is swallowed by the empty catch, skipping the restore.
			if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
				SharedPreferences settings = context.getSharedPreferences("MileLiaPrefs", 0);
				boolean ar=false;
				for (int i=1 ; i <= 5 ; i ++) {
					long time = settings.getLong("ALARM_" + i, 0);
					if(time != 0) {
						String title = settings.getString("ALARM_" + i + "TITLE", "");
						String text = settings.getString("ALARM_" + i + "MESSAGE", "");
						// The stored value is an absolute time, so the delay is the remaining
						// milliseconds, negative for times already past.
						Alarm.schedule(context, i, time - System.currentTimeMillis(), title, text);
						ar=true;
					}
				}
				// With no stored alarm, slots 2 to 5 fire now and after 7, 14 and 28 days; 24 *
				// 3600000 is one day in milliseconds.
				if(!ar)
				{
					Alarm.schedule(context, 2, 0, context.getResources().getText(R.string.notification_title).toString(), context.getResources().getText(R.string.notification_message).toString());
					Alarm.schedule(context, 3, 24l * 3600000l * 7, context.getResources().getText(R.string.notification_title).toString(), context.getResources().getText(R.string.notification_message).toString());
					Alarm.schedule(context, 4, 24l * 3600000l * 14, context.getResources().getText(R.string.notification_title).toString(), context.getResources().getText(R.string.notification_message).toString());
					Alarm.schedule(context, 5, 24l * 3600000l * 28, context.getResources().getText(R.string.notification_title).toString(), context.getResources().getText(R.string.notification_message).toString());
				}
			}
		} catch (Exception e) {
		}
		// Runs for every broadcast, after the restore step.
		try {
			AlarmScheduler.cancelAlarms(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
