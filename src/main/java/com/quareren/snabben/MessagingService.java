/*
 * Receives push data messages, decodes and inflates the apartments payload, and builds a Message.
 * It decides whether anything new passes the user's filters compared with the saved file,
 * overwrites that file with the new message, and sends an ordered in-app broadcast. The broadcast
 * either refreshes a visible MainActivity or leads MessageBroadcastReceiver to notify. onCreate
 * must run before messages arrive, because it creates the preference and file helpers used here.
 */
package com.quareren.snabben;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.quareren.snabben.util.MessageUtil;
import com.quareren.snabben.util.PreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    private PreferenceUtil preferenceUtil;
    private MessageUtil messageUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Starting service");
        preferenceUtil = new PreferenceUtil(this);
        messageUtil = new MessageUtil(this);
    }

    /**
     * Expects Base64 text of zlib-deflated data, inflated until the stream ends. On any exception
     * it logs and returns an empty string.
     */
    String decompress(String data) {
        byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
        InflaterInputStream decompresser = new InflaterInputStream(new ByteArrayInputStream(decodedBytes));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[10000];
        String outputString = "";
        try {
            int length;
            // read returns -1 at the end of the stream, which ends the loop. The 10000-byte buffer
            // only sets the chunk size.
            while ((length = decompresser.read(buffer)) > 0)
                output.write(buffer, 0, length);
            decompresser.close();
            // An exception leaves outputString empty, and Gson then yields no apartments array
            // from it.
            outputString = output.toString("UTF-8");
            Log.d(TAG, "Decompressed apartments: " + outputString);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return outputString;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        boolean hasNewApartments = false;
        // Only data payloads are processed; a notification-only message is just logged below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message topic: " + remoteMessage.getFrom());
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().get("_id"));

            Map<String, String> data = remoteMessage.getData();
            try {
                Message message = new Message(data.get("_id").toString(), data.get("timestamp").toString(), decompress(data.get("apartments").toString()));
                    Log.d(TAG, "Message: " + message);
                Message existingMessage = messageUtil.readMessageFromFile();
                // There is at least one new apartment in new message if 1) current message-file is missing
                // or 2) new messages contains at least one apartment not in current file
                hasNewApartments = (existingMessage == null) ||  message.hasNewApartments(existingMessage.getApartments(), preferenceUtil.getMinRooms(), preferenceUtil.getMaxRent());
                // Saved before broadcasting so that MainActivity, reloading from the file on
                // receipt, sees this message.
                messageUtil.saveMessageToFile(message);
                Log.i(TAG, "hasNewApartments: " + hasNewApartments);
                Intent intent = new Intent();
                intent.putExtra("hasNewApartments", hasNewApartments);
                intent.setAction(getResources().getString(R.string.message_received_action));
                // Restricting the broadcast to this package keeps it to the app's own receivers.
                intent.setPackage("com.quareren.snabben");
                sendOrderedBroadcast(intent, null); // Will abort if Activity (MainActivity) can receive. Otherwise notify.
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Malformed JSON: " + e.getMessage());
                Log.e(TAG, data.get("apartments").toString());
            }

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
