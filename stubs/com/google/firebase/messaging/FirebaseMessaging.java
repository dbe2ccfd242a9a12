/*
 * Stand-in for Firebase Cloud Messaging's client, which needs Google's servers and Play services.
 * It only logs each subscription change, so that a run can see it.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * The real client registers the subscription with Firebase's servers; nothing is sent here.
     */
    public void subscribeToTopic(String topic) {
        Log.i(TAG, "Subscribed to topic " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i(TAG, "Unsubscribed from topic " + topic);
    }
}
