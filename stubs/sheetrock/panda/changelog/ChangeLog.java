/*
 * Stand-in for the change-log library, which no registry serves. It shows the app's string
 * resource "changelog" once for each new versionName.
 */
package sheetrock.panda.changelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class ChangeLog {

    private static final String VERSION_KEY = "changelog_version";

    private final Context context;
    private final SharedPreferences preferences;
    private final String version;

    public ChangeLog(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        this.version = versionName;
    }

    /**
     * True when the version differs from the one stored when the log was last shown.
     */
    public boolean firstRun() {
        return !version.equals(preferences.getString(VERSION_KEY, null));
    }

    public AlertDialog getLogDialog() {
        // Reads a string resource, where the real library reads a raw file and shows it as HTML.
        int textId = context.getResources().getIdentifier("changelog", "string", context.getPackageName());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(textId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                preferences.edit().putString(VERSION_KEY, version).apply();
            }
        });
        return dialog;
    }
}
