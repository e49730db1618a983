/*
 * Holds saveBitmap's outcome: success, the new media entry's uri, and whether an existing file was
 * overwritten.
 */
package com.quavaren.drau.storage;

import android.net.Uri;

public class StoreResult {
	public boolean success;
	public Uri uri;
	public boolean updated;
}
