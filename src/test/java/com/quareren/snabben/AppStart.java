/*
 * Runs the real app code under Robolectric without a device, using a test method as the entry
 * point. The static helpers push and waitForList are reused by the other test classes. push fakes
 * an incoming Firebase message and runs the main looper so its effects land before it returns;
 * waitForList pumps the main looper until the list has rows or time runs out. Without the system
 * property only the main screen is started and printed.
 */
package com.quareren.snabben;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quareren.snabben.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * The app's start, with Robolectric as its host. Given -Dapartments=FILE (a JSON array of
 * apartments), it first plays the Firebase server and pushes the array to the app's topic. Then it
 * opens the main screen as the launcher does and prints it; rows flagged new are marked with *.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the property isn't given; then no push happens and the screen shows whatever
        // is saved or fetched.
        String file = System.getProperty("apartments");
        if (file != null) {
            // The file is read as UTF-8 text and passed on unparsed; the app's messaging code does
            // the parsing.
            push(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Robolectric's notification shadow keeps every notification posted, so a non-empty
            // list means the push led to an alert.
            System.out.println("Notification posted: " + !shadowOf(notifications).getAllNotifications().isEmpty());
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create, resume and visible, so the activity is fully
        // shown before the list is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = waitForList(activity);

        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            Apartment apartment = (Apartment) list.getItemAtPosition(i);
            // Asks the adapter for a fresh row with no view to recycle, then reads the description
            // text it bound.
            TextView desc = list.getAdapter().getView(i, null, list).findViewById(R.id.desc);
            System.out.println((apartment.isNew ? "* " : "  ") + desc.getText());
        }
        // With no rows the empty-state text is printed instead.
        if (list.getCount() == 0)
            System.out.println(((TextView) activity.findViewById(R.id.txt_empty)).getText());
    }

    /** Waits up to five seconds for the list to be filled, from the saved message or the web API. */
    static ListView waitForList(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lst_apt);
        // Each round idles the main looper, which runs any result the web fetch has posted, then
        // sleeps 50 ms before checking again; a list already filled returns without idling, and
        // after 5000 ms the list is returned as it is, possibly empty.
        for (long end = System.currentTimeMillis() + 5000; list.getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Plays the Firebase server: pushes the array, deflated and Base64'd, to the region's topic. */
    static void push(String apartments) throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream finishes the zlib stream, so the bytes are complete
        // only after this block.
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(apartments.getBytes("UTF-8"));
        }
        Map<String, String> data = new HashMap<>();
        // The current time makes each push's id different from the last.
        data.put("_id", "push-" + System.currentTimeMillis());
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Base64.DEFAULT wraps lines every 76 characters, so the receiving side must decode with
        // line breaks allowed.
        data.put("apartments", Base64.encodeToString(deflated.toByteArray(), Base64.DEFAULT));
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service as the system would, then its onMessageReceived is
        // called directly; the sender is "/topics/" plus the topic from the saved region, such as
        // "/topics/stockholm", and no notification body is given.
        Robolectric.setupService(MessagingService.class)
                .onMessageReceived(new RemoteMessage("/topics/" + new PreferenceUtil(app).getTopic(), data, null));
        // Runs the work the service queued on the main looper before push returns, so callers can
        // check results at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
