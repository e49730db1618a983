package com.quavaren.drau.utils;

/**
 * <p>
 * This class provides a very easy way to disable (mostly debug) log messages.
 * </p>
 * <p>
 * Debug messages are discarded, verbose messages are written to logcat.
 * </p>
 */
public class Log {

	/**
	 * <p>
	 * Discards a debug message
	 * </p>
	 * 
	 * @param TAG
	 *            The log tag
	 * @param message
	 *            The message
	 */
	public static void DEBUG(String TAG, String message) {
	}

	/**
	 * <p>
	 * Outputs a verbose message to logcat
	 * </p>
	 * 
	 * @param TAG
	 *            The first argument of the Log.v() method
	 * @param message
	 *            The second argument of the Log.v() method
	 */
	public static void VERBOSE(String TAG, String message) {
		// Unlike DEBUG, this call is never discarded, so every verbose message reaches logcat.
		android.util.Log.v(TAG, message);
	}
}
