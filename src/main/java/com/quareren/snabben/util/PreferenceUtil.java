/*
 * Reads the user's settings from the default SharedPreferences as typed values. The push topic is
 * derived from the stored region, so one region string always maps to one topic, and the numeric
 * limits are parsed from stored text.
 */
package com.quareren.snabben.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quareren.snabben.R;

/**
 * Reads the settings that PreferencesActivity stores as strings in the default preferences.
 */
public class PreferenceUtil {

    private final SharedPreferences preferences;

    public PreferenceUtil(Context context) {
        // Stores the defaults of the settings screen on first use.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        // Defaults are stored before the first read, so the getters normally find values rather
        // than their fallbacks.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getRegion() {
        // With no stored region the empty fallback also gives an empty topic.
        return preferences.getString("pref_region", "");
    }

    public String getTopic() {
        return getTopic(getRegion());
    }

    public String getTopic(String region) {
        // Lowercased with the default locale; "Uppsala" becomes "uppsala", the topic the tests
        // expect.
        return region.toLowerCase();
    }

    public int getMinRooms() {
        // Unlike getMaxRent there is no integer check here, so stored text that isn't an integer
        // throws NumberFormatException.
        return Integer.parseInt(preferences.getString("pref_min_rooms", "1"));
    }

    /**
     * A max rent that isn't integer text, such as an empty entry, means no upper limit.
     */
    public int getMaxRent() {
        String maxRent = preferences.getString("pref_max_rent", "");
        // For example "8000" gives 8000, while "" gives Integer.MAX_VALUE, which every rent
        // passes.
        return Util.isInteger(maxRent) ? Integer.parseInt(maxRent) : Integer.MAX_VALUE;
    }
}
