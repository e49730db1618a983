/*
 * Opens the app's private shared preferences file and names the keys stored in it. It also reads
 * the previously recorded version code, falling back to the current one.
 */
package com.quavaren.drau.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavaren.drau.utils.Application;

/**
 * Preferences class definition
 *
 */
public final class Preferences {
    /**
     * Application settings file name
     */
    public static final String PREF_NAME = "DrauPreferences";

    /**
     * Is the application being run for the first time (user is introduced to the application)
     */
    public static final String KEY_FIRSTSTART = "firstStart";

    /**
     * Key used for storing previous version code in settings
     */
    public static final String KEY_VERSION = "appVersion";

    /**
     * Get application preferences from shared preferences
     *
     * @param context Application Context
     * @return The application preferences
     */
    public static final SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and every call opens the same
        // file named by PREF_NAME.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get previous application version code
     *
     * @param context Application Context
     * @return Previous version code
     */
    public static final int getVersionCode(Context context) {
        // The current version code is the default, so while KEY_VERSION has never been stored the
        // previous and current versions compare equal.
        int vCode = Application.getVersionCode(context);
        return getPreferences(context).getInt(KEY_VERSION, vCode);
    }


}
