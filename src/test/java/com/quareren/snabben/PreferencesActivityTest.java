/*
 * Tests the settings screen and the topic subscriptions that follow the region setting. A new
 * PreferencesActivity is built for each test, its preferences are found in the fragment placed in
 * android.R.id.content, and user input is simulated by calling each preference's change listener.
 * Subscription changes are read from the log lines FirebaseMessaging writes, after clearing
 * Robolectric's log so only the step under test counts.
 */
package com.quareren.snabben;

import static com.quareren.snabben.MainActivityTest.apartment;
import static com.quareren.snabben.MainActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.quareren.snabben.util.MessageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

    private Preference preference(String key) {
        // The settings live in a PreferenceFragment placed in the activity's content container, so
        // lookups go through the fragment manager by that id.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** What the preference does when the user enters a value: asks its listener. */
    private boolean enter(Preference preference, String value) {
        // Only the listener runs; the stored value changes only if the test also sets it.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private List<String> subscriptionLog() {
        List<String> messages = new ArrayList<>();
        // Keeps only the FirebaseMessaging tag's messages, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void settings_showSummariesAcceptEmptyEntryAndCloseOnUp() {
        // Summaries come from the settings defaults before any entry.
        assertEquals("10000 SEK", preference("pref_max_rent").getSummary());
        assertEquals("1 Room", preference("pref_min_rooms").getSummary());
        assertEquals("Stockholm", preference("pref_region").getSummary());

        // The listener accepts by returning true and has already updated the summary.
        assertTrue(enter(preference("pref_max_rent"), "8000"));
        assertEquals("8000 SEK", preference("pref_max_rent").getSummary());
        assertTrue(enter(preference("pref_min_rooms"), "3"));
        // The unit word follows the count: 1 Room, 3 Rooms.
        assertEquals("3 Rooms", preference("pref_min_rooms").getSummary());

        ShadowLog.clear();
        // Empty entries are accepted, yet the summaries keep their earlier text and no topic
        // change is logged.
        assertTrue(enter(preference("pref_max_rent"), ""));
        assertTrue(enter(preference("pref_region"), ""));
        assertEquals("8000 SEK", preference("pref_max_rent").getSummary());
        assertEquals("Stockholm", preference("pref_region").getSummary());
        assertTrue(subscriptionLog().isEmpty());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The Up button, android.R.id.home, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void regionChange_movesSubscriptionAndMainScreenFollows() throws Exception {
        MessageUtil messageUtil = new MessageUtil(app);
        messageUtil.saveMessageToFile(new Message("1", "t", list(apartment("1", "2", "6000", "x"))));
        ListPreference region = (ListPreference) preference("pref_region");

        ShadowLog.clear();
        // The listener moves the subscription and clears the saved message; setValue then stores
        // Uppsala for the main screen to read.
        assertTrue(enter(region, "Uppsala"));
        region.setValue("Uppsala");

        // Unsubscribe comes before subscribe, and both topics are lowercased.
        assertEquals("[Unsubscribed from topic stockholm, Subscribed to topic uppsala]", subscriptionLog().toString());
        // The old region's message is gone, so the main screen must fetch anew.
        assertNull(messageUtil.readMessageFromFile());
        List<String> paths = new ArrayList<>();
        HttpServer server = MainActivityTest.serveWebApi(list(apartment("2", "2", "6000", "x")), paths);
        try {
            // With no saved message this start fetches from the web API.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(1, AppStart.waitForList(main).getCount());
            assertEquals("Uppsala - Snabben", main.getTitle().toString());
            // The fetch path follows the new region, as the title does.
            assertEquals("/uppsala", paths.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void subscribesToRegionTopicOnMainScreenCreateAndOnBoot() {
        // Sigtuna lowercases to the topic sigtuna.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_region", "Sigtuna").apply();

        ShadowLog.clear();
        // Only create runs, and that alone subscribes.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("[Subscribed to topic sigtuna]", subscriptionLog().toString());

        ShadowLog.clear();
        // The boot-completed broadcast also subscribes to the region's topic.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Subscribed to topic sigtuna]", subscriptionLog().toString());
    }
}
