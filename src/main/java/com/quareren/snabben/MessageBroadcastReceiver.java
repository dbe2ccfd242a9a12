/*
 * Posts the new-apartments notification when the ordered message broadcast reaches it, which
 * happens only if no resumed MainActivity aborted it first.
 */
package com.quareren.snabben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MsgBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Broadcast received");
        // Old notifications are cleared even when this message has nothing new.
        NotificationHelper.cancelAllNotifications(context);
        boolean hasNewApartments = intent.getBooleanExtra("hasNewApartments", false);
        if (hasNewApartments)
            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.notification_title), context.getResources().getString(R.string.notification_text));

    }
}
