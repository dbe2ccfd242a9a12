/*
 * Main screen listing apartments. On create it subscribes to the region's push topic and wires the
 * list, whose row clicks open the listing url. While the activity is resumed, a high-priority
 * receiver catches the message-received broadcast, aborts it and reloads the list. Loading first
 * reads the message file saved by MessagingService and falls back to the web API when none is
 * found. Resuming also clears notifications and shows the region in the title.
 */
package com.quareren.snabben;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareren.snabben.util.FirebaseUtil;
import com.quareren.snabben.util.MessageUtil;
import com.quareren.snabben.util.PreferenceUtil;
import com.quareren.snabben.util.Util;
import com.quareren.snabben.util.function.Consumer;

import java.util.List;

import sheetrock.panda.changelog.ChangeLog;

public class MainActivity extends AppCompatActivity {

    private final String TAG = "MainActivity";

    private ListView lstApartments;
    private PreferenceUtil preferenceUtil;
    private MessageUtil messageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceUtil = new PreferenceUtil(this);
        messageUtil = new MessageUtil(this);
        // Subscribing on every create keeps the topic subscription current for the saved region,
        // alongside the boot receiver and region changes in preferences.
        FirebaseUtil.subscribe(preferenceUtil.getTopic());

        setContentView(R.layout.activity_main);
        lstApartments = findViewById(R.id.lst_apt);
        lstApartments.setAdapter(new AptAdapter(getLayoutInflater(), preferenceUtil));
        lstApartments.setEmptyView(findViewById(R.id.empty));
        lstApartments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apartment apartment = (Apartment) parent.getAdapter().getItem(position);
                // The clicked item comes from the adapter, so positions refer to the filtered list
                // rather than the raw message.
                Util.openUrl(MainActivity.this, apartment.url);
            }
        });

        TextView txtEmpty = findViewById(R.id.txt_empty);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/KaushanScript_Regular.ttf");
        txtEmpty.setTypeface(font);

        ChangeLog changeLog = new ChangeLog(this);
        // Shows the change log dialog only the first time ChangeLog reports a run.
        if (changeLog.firstRun()) {
            changeLog.getLogDialog().show();
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // MessagingService sends this as an ordered broadcast. Aborting it keeps it from
            // reaching receivers later in the order, so a visible screen refreshes instead of a
            // notification being posted.
            abortBroadcast();
            Log.i(TAG, "Broadcast aborted. Updating apartments");
            updateApartmentsList();
        }
    };

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; the receiver is active only while this screen
        // is in the foreground.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.message_received_action));
        // Priority 100 puts this receiver ahead of lower-priority receivers for the same action in
        // the ordered broadcast.
        intentFilter.setPriority(100);
        registerReceiver(receiver, intentFilter);

        cancelAllNotifications();

        super.onResume();

        // Runs after registering the receiver, so a message that arrives during the reload still
        // triggers another update.
        updateApartmentsList();

        setTitle(preferenceUtil.getRegion() + " - " + getResources().getString(R.string.app_name));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_preferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case R.id.action_feedback:
                Util.startEmailClient(this, new String[]{"feedback@app.example"}, "Feedback");
                break;
            case R.id.action_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.action_share:
                Util.shareApp(this);
                break;
        }
        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    private void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    void updateApartmentsList() {
        Log.d(TAG, "Updating apartment list");
        // A null result covers a missing file or one that could not be read. The list is then
        // emptied at once and refilled from the web API callback for the current topic.
        Message message = messageUtil.readMessageFromFile();
        if (message != null) {
            Log.d(TAG, "Message retrieved from file.");
            ((AptAdapter) lstApartments.getAdapter()).setApartments(message.getApartments());
            ((AptAdapter) lstApartments.getAdapter()).notifyDataSetChanged();
        } else {
            ((AptAdapter) lstApartments.getAdapter()).setApartments(new Apartment[0]);
            ((AptAdapter) lstApartments.getAdapter()).notifyDataSetChanged();
            Log.i(TAG, "Failed to read message from file. Trying web-api");
            messageUtil.getApartmentsFromWebAPI(preferenceUtil.getTopic(), new Consumer<List<Apartment>>() {
                @Override
                public void accept(List<Apartment> apartmentList) {
                    ((AptAdapter) lstApartments.getAdapter()).setApartments(apartmentList);
                    ((AptAdapter) lstApartments.getAdapter()).notifyDataSetChanged();
                }
            });
      }
    }
}
