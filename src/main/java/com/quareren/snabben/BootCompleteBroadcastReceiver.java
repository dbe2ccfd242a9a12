/*
 * After the device boots, subscribes again to the push topic for the saved region, reading it
 * through a PreferenceUtil built on the receiver's context.
 */
package com.quareren.snabben;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quareren.snabben.util.FirebaseUtil;
import com.quareren.snabben.util.PreferenceUtil;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

    public static String TAG = "OnBootComplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Boot complete received");
        PreferenceUtil preferenceUtil = new PreferenceUtil(context);
        FirebaseUtil.subscribe(preferenceUtil.getTopic());
    }
}
