/*
 * Tests the main screen under Robolectric, with the saved-message file, the default preferences
 * and a local HTTP server as its inputs. Each test fills one of those sources, starts MainActivity
 * and reads back its list rows, started intents, dialogs or notifications through Robolectric's
 * shadows. The JSON builders and serveWebApi are shared with the other test classes, and
 * AppStart.push plays the Firebase server.
 */
package com.quareren.snabben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareren.snabben.util.MessageUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static String apartment(String objNr, String rooms, String rent, String landlord) {
        // %1$s is used for desc, objNr and url, so apartment("7", ...) gives desc "Street 7" and a
        // url ending in /7; every value, numbers included, is a JSON string.
        return String.format("{\"desc\":\"Street %1$s\",\"objNr\":\"%1$s\",\"rooms\":\"%2$s\",\"rent\":\"%3$s\","
                + "\"landlord\":\"%4$s\",\"url\":\"https://example.com/%1$s\"}", objNr, rooms, rent, landlord);
    }

    static String list(String... apartments) {
        // Joins already built objects into a JSON array; no arguments give "[]".
        return "[" + String.join(",", apartments) + "]";
    }

    /** Serves the given JSON on the web API's port and records each requested path. */
    static HttpServer serveWebApi(final String json, final List<String> paths) throws IOException {
        // Only the port is taken from the configured web API URL, and the server listens on
        // localhost; the URL must name its port, as getPort gives -1 otherwise.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.web_api_url)).getPort();
        // A backlog of 0 lets the system choose its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getPath leaves out any query, so a request for the base URL plus "stockholm" is
                // recorded as "/stockholm".
                paths.add(exchange.getRequestURI().getPath());
                byte[] body = json.getBytes("UTF-8");
                // Every path gets the same 200 response with the body's exact length as its
                // Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private MainActivity start() {
        // Each call builds a new activity through the full create-to-visible lifecycle.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void start_showsRegionTitleAndSavedApartmentsWithinLimits() {
        // apply updates the in-memory preferences at once, so the activity started below sees min
        // rooms 2 and max rent 8000.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_min_rooms", "2").putString("pref_max_rent", "8000").apply();
        // Apartment 1 has 1 room, below 2; apartment 2 costs 9000, above 8000; apartment 3 has
        // exactly 2 rooms and 8000 rent; apartment 4 has non-numeric values. The list ends with 2
        // rows, so only 1 and 2 are filtered out.
        Message message = new Message("1", "t", list(apartment("1", "1", "5000", "x"), apartment("2", "3", "9000", "x"),
                apartment("3", "2", "8000", "sigtunahem"), apartment("4", "many", "n/a", "x")));
        // Index 2 is apartment 3; flagging it before saving checks that the flag survives the
        // file.
        message.getApartments().get(2).isNew = true;
        new MessageUtil(app).saveMessageToFile(message);

        MainActivity activity = start();

        // The title joins the region, here the settings default Stockholm, with the app name.
        assertEquals("Stockholm - Snabben", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.lst_apt);
        assertEquals(2, list.getCount());
        View newRow = list.getAdapter().getView(0, null, list);
        // The JSON has no move-in date, so that part prints as null.
        assertEquals("Street 3, Rent: 8000, Move-in-date: null", ((TextView) newRow.findViewById(R.id.desc)).getText().toString());
        // A new apartment's row gets the highlighted background, and landlord sigtunahem gets its
        // own logo.
        assertEquals(R.drawable.list_item_background, shadowOf(newRow.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.logo_sigtunahem, shadowOf(((ImageView) newRow.findViewById(R.id.landlord_logo)).getDrawable()).getCreatedFromResId());
        // Passing the first row as the view to recycle checks that the adapter clears the
        // background a recycled new row carried.
        View oldRow = list.getAdapter().getView(1, newRow, list);
        assertNull(oldRow.getBackground());
        assertEquals(R.drawable.logo_default, shadowOf(((ImageView) oldRow.findViewById(R.id.landlord_logo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void start_withNoRows_showsEmptyTextInGivenFont() {
        MainActivity activity = start();

        // A fresh run has no saved file and no server on the web API port, so the empty view stays
        // visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        TextView empty = activity.findViewById(R.id.txt_empty);
        assertEquals("No apartments right now", empty.getText().toString());
        // Robolectric's typeface shadow tells which asset file the typeface was made from.
        assertEquals("fonts/KaushanScript_Regular.ttf", shadowOf(empty.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void start_withNoSavedMessage_fillsListFromWebApiForTopic() throws Exception {
        List<String> paths = new ArrayList<>();
        // Both apartments pass the settings defaults of 1 room and 10000 SEK.
        HttpServer server = serveWebApi(list(apartment("1", "2", "6000", "x"), apartment("2", "3", "7000", "x")), paths);
        try {
            // The list fills asynchronously, so waitForList pumps the main looper until the
            // fetched rows arrive.
            assertEquals(2, AppStart.waitForList(start()).getCount());
            // The request path is the lowercased default region.
            assertEquals("/stockholm", paths.get(0));
        } finally {
            // Stopping frees the port for the next test that serves the web API; a delay of 0
            // doesn't wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void tappingRow_opensItsUrl() {
        new MessageUtil(app).saveMessageToFile(new Message("1", "t", list(apartment("7", "2", "6000", "x"))));
        MainActivity activity = start();

        // Clicks position 0 as a user tap would, which calls the list's item click listener.
        shadowOf((ListView) activity.findViewById(R.id.lst_apt)).performItemClick(0);

        // Robolectric records started intents instead of running them, so the action and data can
        // be checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/7"), intent.getData());
    }

    @Test
    public void menu_opensSettingsFeedbackAndShare() {
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_preferences);
        // Each menu click starts one activity, and getNextStartedActivity takes it off the queue,
        // so the checks below read their own intents in order.
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto", email.getData().getScheme());
        // Recipients go as a string array extra; index 0 is the first address.
        assertEquals("feedback@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share is wrapped in a chooser, so the send intent itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuInfo_opensInfoPageThatKeepsLinks() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(activity).getNextStartedActivity();

        // The intent the menu started is handed to a new InfoActivity, which loads its page while
        // starting.
        WebView webView = Robolectric.buildActivity(InfoActivity.class, info).setup().get().findViewById(R.id.web_view);

        assertEquals("file:///android_asset/pages/info.html", shadowOf(webView).getLastLoadedUrl());
        // True means the app's WebViewClient takes over the link; the next line shows it loads the
        // link in the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/about"));
        assertEquals("https://example.com/about", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void changeLog_showsOnFirstStartOfVersionOnly() {
        start();
        // Robolectric keeps the latest shown dialog, so the first start must have shown the change
        // log.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        start();
        // The same dialog is still the latest, so the second start of this version showed none;
        // the version stored when the first dialog showed makes firstRun false.
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushWhileShowing_reloadsListWithoutNotification() throws Exception {
        MessageUtil messageUtil = new MessageUtil(app);
        messageUtil.saveMessageToFile(new Message("1", "t", list(apartment("1", "2", "6000", "x"))));
        ListView list = start().findViewById(R.id.lst_apt);

        // Pushes the saved apartment plus a new one while the main screen is showing.
        AppStart.push(list(apartment("1", "2", "6000", "x"), apartment("2", "2", "6000", "x")));

        // push has already idled the main looper, so the showing screen reloaded without a
        // restart.
        assertEquals(2, list.getCount());
        // Only the apartment missing from the saved message is flagged new.
        assertTrue(((Apartment) list.getItemAtPosition(1)).isNew);
        assertFalse(((Apartment) list.getItemAtPosition(0)).isNew);
        // No notification while the screen shows, even though the new apartment, 2 rooms and 6000,
        // is within the default limits.
        assertTrue(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
