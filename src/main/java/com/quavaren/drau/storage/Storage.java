/*
 * Resolves two external storage locations and performs bitmap file I/O there: a Drau folder under
 * the public pictures directory for saved drawings, and a DrauCache folder at the storage root for
 * StateCache. prepareStorage must be called first, because it checks that the volume is mounted
 * writable and creates both folders. saveBitmap(Activity, Bitmap) names the file by the current
 * minute and writes it through the lower-level saveBitmap(File, ...). It then registers new files
 * with the device media library and reports the outcome in a StoreResult. closeQuietly and
 * loadBitmap support StateCache's save and restore paths.
 */
package com.quavaren.drau.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quavaren.drau.Config;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for saving/loading files to/from storage.
 *
 */
public class Storage {
    // ===================================================================================
    // PROTECTED DATA
    // ===================================================================================

    /**
     * Target directory for storage
     */
    protected static final String STORAGE_DIRECTORY = "Drau";

    /**
     * Target directory for cache
     */
    protected static final String CACHE_DIRECTORY = "DrauCache";

    // ===================================================================================
    // PRIVATE DATA
    // ===================================================================================

    /**
     * Log message tag
     */
    private static final String TAG = "Storage";

    // ===================================================================================
    // PROTECTED METHODS
    // ===================================================================================

    /**
     * Get storage prefix, based on the public pictures directory and storage directory
     *
     * @return Absolute path of the storage directory
     */
    protected static String getPrefix() {
        // Both prefixes are absolute paths recomputed on each call; nothing is kept in fields.
        File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(picturesPath, STORAGE_DIRECTORY).getAbsolutePath();
    }

    /**
     * Get storage prefix, based on environment and cache directory
     *
     * @return Absolute path of the cache directory
     */
    static String getCachePrefix() {
        File cachePath = Environment.getExternalStorageDirectory();
        return new File(cachePath, CACHE_DIRECTORY).getAbsolutePath();
    }

    /**
     * Prepare storage for saving/loading
     *
     * @return True if storage is prepared and includes saving/loading, false otherwise
     */
    protected static boolean prepareStorage() {
        boolean success;
        String state = Environment.getExternalStorageState();
        // Only a fully writable mount counts as success; read-only media is refused too, so even
        // pure reads such as StateCache.loadState give up on it.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            success = true;
            // A directory that cannot be created is only logged and success stays true, so the
            // failure shows up later when a file in it cannot be opened.
            File storagedirectory = new File(Storage.getPrefix());
            if (!storagedirectory.exists() && !storagedirectory.mkdirs())
                Log.e(TAG, "Cannot create drau storage directory");

            File cachedirectory = new File(Storage.getCachePrefix());
            if (!cachedirectory.exists() && !cachedirectory.mkdirs())
                Log.e(TAG, "Cannot create drau cache directory");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            success = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            success = false;
        }

        return success;
    }

    /**
     * Save bitmap to storage.
     *
     * @param caller Calling activity
     * @param bitmap Bitmap to be saved
     * @return Result of the store operation, or null if operation failed
     */
    public static StoreResult saveBitmap(Activity caller, Bitmap bitmap) {
        StoreResult result;
        if (!Storage.prepareStorage()) {
            return null;
        }

        // Names have minute resolution in the yyyy-MM-dd-HHmm pattern, so two saves within the
        // same minute write to the same file and the second overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmm");
        String filename = sdf.format(new Date()) + ".png";
        File outputFile = new File(Storage.getPrefix(), filename);
        // Checked before writing, because after the save the file always exists and a new picture
        // could no longer be told from an overwritten one.
        boolean alreadyExists = outputFile.exists();

        // A failed write yields null, the same value as unavailable storage, so callers cannot
        // tell the two cases apart.
        if (!saveBitmap(outputFile, bitmap, Config.BITMAP_SAVE_FORMAT, Config.BITMAP_SAVE_QUALITY)) {
            result = null;
        } else {
            result = new StoreResult();
            // Only a new file is added to the media library; an overwritten one keeps its earlier
            // entry, so uri stays null and updated is set.
            if (!alreadyExists) {
                result.uri = saveMediaEntry(caller, outputFile.getAbsolutePath(),
                        filename, "");
                result.updated = false;
            } else {
                result.uri = null;
                result.updated = true;
            }

            result.success = true;
        }

        return result;
    }

    /**
     * Add a new media entry to the device media library
     *
     * @param caller Calling activity
     * @param imagePath Path of the saved image
     * @param title Picture title for storage entry
     * @param description Picture description for storage entry
     * @return URI for the newly created entry
     */
    private static Uri saveMediaEntry(Activity caller, String imagePath, String title, String description) {
        // The row carries the file's absolute path, its file name as title, the description and
        // its byte size. The size is read after the write, so it reflects the finished file.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, imagePath);
        v.put(MediaStore.Images.Media.TITLE, title);
        v.put(MediaStore.Images.Media.DESCRIPTION, description);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.SIZE, new File(imagePath).length());

        // ContentResolver.insert returns the new row's content URI, or null when the insert fails,
        // and that value goes straight into StoreResult.uri.
        return caller.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Save a bitmap to the file named in the parameter.
     *
     * @param outputFile Output file for saving bitmap data
     * @param bitmap Bitmap representation
     * @param format Output file format
     * @param quality Compression quality
     * @return True if operation succeeds, false otherwise
     */
    protected static boolean saveBitmap(File outputFile, Bitmap bitmap, Bitmap.CompressFormat format,
                   int quality) {
        // Every exit handles the stream: an open failure returns before one exists, a failed
        // compress closes it quietly, and the success path flushes and closes it, reporting a
        // close error as failure.
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            return false;
        }

        if (!bitmap.compress(format, quality, stream)) {
            closeQuietly(stream);
            return false;
        } else {
            try {
                stream.flush();
                stream.close();
                return true;
            } catch (IOException e) {
                // error during stream flush
                closeQuietly(stream);
                return false;
            }
        }
    }

    /**
     * Closes a stream on a path that has already failed, where a further error adds nothing.
     *
     * @param stream Stream to be closed, or null if it was never opened
     */
    static void closeQuietly(Closeable stream) {
        // Null is accepted so that finally blocks can call this without knowing whether the stream
        // was ever opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // the operation has failed already
            }
        }
    }

    /**
     * Load a bitmap from the specified file
     *
     * @param inputFile Input file for loading bitmap data
     * @return Bitmap representation or null if operation fails
     */
    protected static Bitmap loadBitmap(File inputFile) {
        // prepareStorage is called only for its directory creation and its result does not stop
        // the decode; decodeFile returns null when the file is missing or cannot be decoded.
        Storage.prepareStorage();
        return BitmapFactory.decodeFile(inputFile.getAbsolutePath());
    }
}
