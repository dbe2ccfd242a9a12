/*
 * Tests text for integer form and starts other apps through implicit intents: a URL viewer, an
 * email draft and a share chooser. Each launcher needs a Context and hands its Intent straight to
 * startActivity.
 */
package com.quareren.snabben.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quareren.snabben.R;

public class Util {

    /**
     * Uses parseInt itself as the test, so it accepts exactly what parseInt accepts: "-5" and "+5"
     * pass, while "", " 5", "5.0", values beyond int range and null fail.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void startEmailClient(Context context, String[] to, String subject) {
        // A bare "mailto:" URI with ACTION_SENDTO limits the choice to email apps; the recipients
        // and subject travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        // Wrapping in a chooser with a null title shows the system picker each time instead of a
        // remembered default app.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
