/*
 * Settings screen hosting a single preference fragment for max rent, min rooms and region. Each of
 * these three shows its current value as a summary, updated on change. Changing the region moves
 * the push subscription from the old topic to the new one and clears the cached message so the
 * list reloads for the new region.
 */
package com.quareren.snabben;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.quareren.snabben.util.FirebaseUtil;
import com.quareren.snabben.util.MessageUtil;
import com.quareren.snabben.util.PreferenceUtil;

public class PreferencesActivity extends AppCompatPreferenceActivity {

    private static final String TAG = PreferencesActivity.class.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts the fragment in place of the activity's whole content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
            // Accepts only this fragment's class name when the system asks whether a fragment may
            // be shown.
            return MyPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class MyPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private PreferenceUtil preferenceUtil;
        private MessageUtil messageUtil;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            preferenceUtil = new PreferenceUtil(getActivity());
            messageUtil = new MessageUtil(getActivity());

            addPreferencesFromResource(R.xml.preferences);

            bindSummary(findPreference("pref_max_rent"));
            bindSummary(findPreference("pref_min_rooms"));
            bindSummary(findPreference("pref_region"));

        }

        private void bindSummary(Preference preference) {
            preference.setOnPreferenceChangeListener(this);
            // Sets the initial summary from the stored string, using "" when the key has no value
            // yet.
            setSummary(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }

        public void setSummary(Preference preference, String value) {

            String key = preference.getKey();
            switch(key) {
                case "pref_max_rent":
                    preference.setSummary(value + " SEK");
                    break;
                case "pref_min_rooms":
                    int roomCount = Integer.parseInt(value);
                    // The plural follows the number: "1" gives "1 Room" and "3" gives "3 Rooms".
                    preference.setSummary(value + " Room" + (roomCount == 1 ? "" : "s"));
                    break;
                case "pref_region":
                    preference.setSummary(value);
                    break;
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            // An empty value is accepted without touching the summary or the subscription.
            if (value.equals(""))
                return true;

            setSummary(preference, value.toString());

            if (preference.getKey().equals("pref_region")) {
                String newRegion = value.toString();
                // This runs before the new value is saved, so getRegion still returns the old
                // region and getTopic() without an argument gives the old topic.
                if (!preferenceUtil.getRegion().equals(newRegion)) {
                    FirebaseUtil.unsubscribe(preferenceUtil.getTopic());
                    FirebaseUtil.subscribe(preferenceUtil.getTopic(newRegion));
                    // Clearing the file makes MainActivity fall back to the web API for the new
                    // region instead of showing the old region's listings.
                    messageUtil.clearMessageFile();
                }
            }

            // Returning true lets the framework save the new value.
            return true;
        }
    }
}
