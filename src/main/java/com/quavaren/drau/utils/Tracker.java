/*
 * Keeps one process-wide Google Analytics session and forwards page views and events to it.
 * getInstance lazily builds the instance; the constructor starts a session and sets four
 * visitor-scoped custom variables unless the build product is "sdk". When no session was started,
 * or after stopSession clears it and the singleton, the tracking methods do nothing, and the next
 * getInstance call builds a fresh instance.
 */
package com.quavaren.drau.utils;

import android.content.Context;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Tracker is a class for tracking pages and events using the Google Analytics
 * framework
 */
public class Tracker {
	private static final String TAG = "Analytics";
	private static final int DISPATCH_INTERVAL = 30;

	private static final int SCOPE_VISITOR = 1;

	private static final int SLOT_VERSION_NAME = 1;
	private static final int SLOT_SCREEN_RESOLUTION = 2;
	private static final int SLOT_MANUFACTURER = 3;
	private static final int SLOT_MODEL = 4;

	private GoogleAnalyticsTracker mTracker = null;

	private static volatile Tracker sInstance = null;

	private Tracker(Context context) {
		if (!isEmulator()) {
			startTracking(context);
		}
	}

	private void startTracking(Context context) {
		mTracker = GoogleAnalyticsTracker.getInstance();

		mTracker.startNewSession("UA-00000000-0", DISPATCH_INTERVAL, context);

		// A failure while reading app or device details is logged and swallowed, so the session
		// already started keeps running.
		try {
			setApplicationVariables(context);
		} catch (Exception e) {
			android.util.Log.e(TAG, "Can't set custom variables");
		}
	}

	private void setApplicationVariables(Context context) {
		String versionName = Application.getVersionName(context);
		String screenResolution = String.format("%dx%d",
				Application.getDisplayWidth(context),
				Application.getDisplayHeight(context));

		mTracker.setCustomVar(SLOT_VERSION_NAME, "Version Name", versionName,
				SCOPE_VISITOR);
		mTracker.setCustomVar(SLOT_SCREEN_RESOLUTION, "Resolution",
				screenResolution, SCOPE_VISITOR);
		mTracker.setCustomVar(SLOT_MANUFACTURER, "Manufacturer",
				Build.MANUFACTURER, SCOPE_VISITOR);
		mTracker.setCustomVar(SLOT_MODEL, "Product", Build.MODEL, SCOPE_VISITOR);
	}

	public static synchronized Tracker getInstance(Context context) {
		if (sInstance == null) {
			// Only the application context is passed on, never the caller's own context.
			sInstance = new Tracker(context.getApplicationContext());
		}

		return sInstance;
	}

	public synchronized void stopSession() {
		if (mTracker != null) {
			mTracker.stopSession();
		}

		mTracker = null;
		sInstance = null;
	}

	/**
	 * @param PageName
	 */
	public void trackPageView(String PageName) {
		if (mTracker != null) {
			// A page name of "home" is sent as "/home".
			mTracker.trackPageView(String.format("/%s", PageName));
		}
	}

	/**
	 * @param Category
	 * @param Action
	 * @param Label
	 */
	public void trackEvent(String Category, String Action, String Label) {
		// Events without a value are sent with value 0.
		trackEvent(Category, Action, Label, 0);
	}

	public void trackEvent(String Category, String Action, String Label, int Value) {
		if (mTracker != null) {
			mTracker.trackEvent(Category, Action, Label, Value);
		}
	}

	protected boolean isEmulator() {
		return "sdk".equals(android.os.Build.PRODUCT);
	}
}
