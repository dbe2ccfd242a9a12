/*
 * Static helpers around the system NotificationManager. sendNotification posts a high-importance
 * notification that opens MainActivity, using one channel and one fixed id, so a newer
 * notification replaces the previous one. The other methods cancel a single notification by id or
 * all of the app's notifications.
 */
package com.quareren.snabben;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    public static void sendNotification(Context context, String title, String messageBody) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task instead
        // of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, /* Request code */ 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API level 26 notifications need a channel; creating it again with the same id on
        // each call does not make a duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("channel-01", "New Apartments", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The fixed id 1 means each new notification replaces the one already shown.
        notificationManager.notify(1, new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.ic_status)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build());
    }

    public static void cancelNotification(Context context, int notificationId) {
        Log.d(TAG, "Canceling notification: " + notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void cancelAllNotifications(Context context) {
        Log.d(TAG, "Canceling all notifications");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
