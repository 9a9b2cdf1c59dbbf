package com.brarito.milelia.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

import app.android.TokenOptionsUtil;

/**
 * Posts and cancels the game's notifications. Ids: 50000 + slot for reminders, 50003 for general
 * pushes, 80000000 + game type for waiting players, 90000000 and up for invitations.
 */
public class Notifications {

    public static final String CHANNEL_ID = "milelia";

    /**
     * From API 26 a notification needs its channel; creating it again only updates its name.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getManager(context).createNotificationChannel(channel);
        }
    }

    /**
     * False when the user has turned the app's notifications, or its channel, off.
     */
    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = getManager(context);
        if (Build.VERSION.SDK_INT >= 24 && !manager.areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static void cancelNotification(int id, Context context) {
        getManager(context).cancel(id);
    }

    /**
     * Opening the notification starts (or brings back) the launcher with the payload as intent
     * extras. The tag becomes the intent's action, so notifications with different tags never
     * share one PendingIntent and the launcher always receives the new intent.
     */
    public static void showNotification(int id, Context context, String title, String message, String tag, HashMap<String, Object> payload) {
        createNotificationChannels(context);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.setAction(tag);
        intent.putExtras(TokenOptionsUtil.toBundle(payload));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        getManager(context).notify(id, builder.build());
    }

    static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
