/*
 * Maps a landlord name to a drawable id through one shared instance; only the exact lowercase
 * "sigtunahem" gets its own logo, and any other value, null included, gets the default.
 */
package com.quareren.snabben.util;

import com.quareren.snabben.R;

/**
 * Picks the logo drawable of a landlord.
 */
public class ImageHelper {

    private static final ImageHelper instance = new ImageHelper();

    public static ImageHelper getInstance() {
        return instance;
    }

    public int getImageResourceId(String landlord) {
        if ("sigtunahem".equals(landlord))
            return R.drawable.logo_sigtunahem;
        return R.drawable.logo_default;
    }
}
