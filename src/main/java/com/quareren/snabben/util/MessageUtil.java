/*
 * Persists one Message by Java serialization to a fixed file in the app's private files directory,
 * and loads apartment lists over HTTP. Each save replaces the previous message and clearing
 * deletes the file, so readers get either the latest message or null. The web fetch runs on its
 * own thread and hands its result back to the main thread through a Handler.
 */
package com.quareren.snabben.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.quareren.snabben.Apartment;
import com.quareren.snabben.Message;
import com.quareren.snabben.R;
import com.quareren.snabben.util.function.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the last message in one file and fetches apartments from the web API.
 */
public class MessageUtil {

    private static final String TAG = "MessageUtil";
    private static final String MESSAGE_FILE = "message.ser";

    private final Context context;

    public MessageUtil(Context context) {
        this.context = context;
    }

    private File getMessageFile() {
        return new File(context.getFilesDir(), MESSAGE_FILE);
    }

    public void saveMessageToFile(Message message) {
        // FileOutputStream truncates the file, so each save replaces the last message; any
        // failure, such as an object that can't be serialized, is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getMessageFile()))) {
            out.writeObject(message);
        } catch (Exception e) {
            Log.e(TAG, "Failed to save message: " + e);
        }
    }

    /**
     * Returns null when there is no message file or it can't be read.
     */
    public Message readMessageFromFile() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getMessageFile()))) {
            // The cast fails if the file holds another type; that, a missing file and a corrupt
            // file all end in the catch below.
            return (Message) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void clearMessageFile() {
        // The result of delete is ignored, so clearing when no file exists is not an error.
        getMessageFile().delete();
    }

    /**
     * Fetches on a background thread and hands the list to the consumer on the main thread. On
     * failure it logs and the consumer isn't called.
     */
    public void getApartmentsFromWebAPI(final String topic, final Consumer<List<Apartment>> consumer) {
        // The topic is appended directly to the configured base URL, so the base must end where
        // the topic path begins; for topic "stockholm" the tests see the request path /stockholm.
        final String url = context.getString(R.string.web_api_url) + topic;
        // Made on the calling thread but bound to the main looper, so the consumer runs on the
        // main thread whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                    // Gson reads the JSON array straight from the stream and binds each element to
                    // an Apartment by field name.
                    final Apartment[] apartments = new Gson().fromJson(reader, Apartment[].class);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Arrays.asList wraps the array without copying, so the list has a
                            // fixed size and rows can't be added or removed.
                            consumer.accept(Arrays.asList(apartments));
                        }
                    });
                } catch (Exception e) {
                    // The reader is closed by try-with-resources whether the read succeeds or not.
                    Log.e(TAG, "Failed to get apartments from " + url + ": " + e);
                }
            }
        }).start();
    }
}
