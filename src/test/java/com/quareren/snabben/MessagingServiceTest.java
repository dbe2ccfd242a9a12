/*
 * Tests what the messaging service does with a pushed apartment list: which apartments it flags
 * new, what it saves, what it broadcasts and when it notifies. Every test first raises the minimum
 * rooms to 2, so a 1-room apartment counts as outside the limits. Pushes go through AppStart.push,
 * and results are read back from the message file, Robolectric's record of broadcasts and the
 * notification manager's shadow.
 */
package com.quareren.snabben;

import static com.quareren.snabben.MainActivityTest.apartment;
import static com.quareren.snabben.MainActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.quareren.snabben.util.MessageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the app's files directory, the same one the service saves to.
     */
    private final MessageUtil messageUtil = new MessageUtil(app);

    @Before
    public void setUp() {
        // Raised from the default of 1, so an apartment needs at least 2 rooms to count as within
        // limits.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_min_rooms", "2").apply();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean broadcastFlag() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Reads only the last broadcast and throws if none was sent; the action check ties it to
        // the app's message-received broadcast.
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(app.getString(R.string.message_received_action), intent.getAction());
        // Defaults to false, so a broadcast without the extra reads as no new apartments within
        // limits.
        return intent.getBooleanExtra("hasNewApartments", false);
    }

    @Test
    public void newApartmentWithinLimits_isFlaggedSavedAndNotified() throws Exception {
        // The saved message holds apartment 1, the baseline the push is compared against.
        messageUtil.saveMessageToFile(new Message("1", "t", list(apartment("1", "2", "6000", "x"))));

        // Apartment 2 is new and within limits, with 3 rooms and 7000 rent.
        AppStart.push(list(apartment("1", "2", "6000", "x"), apartment("2", "3", "7000", "x")));

        List<Apartment> saved = messageUtil.readMessageFromFile().getApartments();
        assertFalse(saved.get(0).isNew);
        assertTrue(saved.get(1).isNew);
        // The flag is true because the new apartment meets the limits; compare the 1-room case
        // below.
        assertTrue(broadcastFlag());
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_status, notification.getSmallIcon().getResId());
        // The shadow exposes the intent inside the notification's PendingIntent, which opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Starting the main screen must remove the posted notification.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newApartmentBelowLimits_isFlaggedAndClearsOldNotificationWithoutPostingOne() throws Exception {
        messageUtil.saveMessageToFile(new Message("1", "t", list(apartment("1", "2", "6000", "x"))));
        // A notification from before the push, which the push must remove.
        NotificationHelper.sendNotification(app, "old", "old");

        // Apartment 2 has 1 room, below the minimum of 2: new, but outside the limits.
        AppStart.push(list(apartment("1", "2", "6000", "x"), apartment("2", "1", "5000", "x")));

        assertTrue(messageUtil.readMessageFromFile().getApartments().get(1).isNew);
        // Still flagged new in the file, yet the broadcast reports no new apartments within
        // limits.
        assertFalse(broadcastFlag());
        // The old notification is gone and no new one was posted.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void malformedJson_savesNothing() throws Exception {
        // A truncated JSON array; deflating and encoding still work, so only parsing fails.
        AppStart.push("[{\"desc\": ");

        // No file was written, and readMessageFromFile gives null for a missing file.
        assertNull(messageUtil.readMessageFromFile());
        // No broadcast went out for the bad message either.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void longListWithNoSavedMessage_isReadWholeAndNotified() throws Exception {
        List<String> apartments = new ArrayList<>();
        // Each object is about 100 characters, so 200 of them pass 10000 easily.
        for (int i = 0; i < 200; i++)
            apartments.add(apartment(String.valueOf(i), "2", "6000", "x"));
        String json = list(apartments.toArray(new String[0]));
        // Asserts the payload is long before relying on it in the checks below.
        assertTrue(json.length() > 10000);

        AppStart.push(json);

        // All 200 survive deflate, Base64, parsing and the message file.
        assertEquals(200, messageUtil.readMessageFromFile().getApartments().size());
        assertTrue(broadcastFlag());
    }
}
