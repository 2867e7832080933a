/*
 * Reads the boolean "night_mode" from the "dark-mode" preferences file; a missing key means day
 * mode, and nothing in this class writes it.
 */
package com.garvidex.forextrading.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the user's night mode choice in SharedPreferences. */
public class DarkModePrefManager {
    public static final String PREF_NAME = "dark-mode";
    public static final String KEY_NIGHT_MODE = "night_mode";

    private SharedPreferences pref;

    public DarkModePrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNightMode() {
        return pref.getBoolean(KEY_NIGHT_MODE, false);
    }
}
