/*
 * Stand-in for the old analytics tracker, which no registry here serves. It sends nothing: each
 * call is written to the Android log under the tag "GoogleAnalyticsTracker".
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker sInstance;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
        return sInstance;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.i(TAG, "startNewSession " + accountId + " every " + dispatchPeriod + " s");
    }

    public boolean setCustomVar(int index, String name, String value, int scope) {
        Log.i(TAG, "setCustomVar " + index + " " + name + "=" + value + " scope " + scope);
        return true;
    }

    public void trackPageView(String pageUrl) {
        Log.i(TAG, "trackPageView " + pageUrl);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
    }

    public void stopSession() {
        Log.i(TAG, "stopSession");
    }
}
