/*
 * Subscribes to and unsubscribes from a push topic through the shared FirebaseMessaging instance,
 * passing the topic string on unchanged.
 */
package com.quareren.snabben.util;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseUtil {

    public static void subscribe(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribe(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
