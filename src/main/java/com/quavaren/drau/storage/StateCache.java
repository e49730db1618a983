/*
 * Keeps the drawing environment across restarts by writing its Environment.State object and
 * current bitmap into a cache directory on external storage, and rebuilding the main environment
 * from them later. saveState writes the bitmap as a separate PNG file, then a serialized state
 * followed by a flag telling whether that PNG was written. loadState reads both back in the same
 * order and refuses a cache whose flag is false or whose PNG cannot be decoded. Every load that
 * gets past the storage check ends by deleting the whole cache directory, so a saved state is
 * restored at most once.
 */
package com.quavaren.drau.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceView;

import com.quavaren.drau.DrawingApplication;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.brushes.BrushFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Class for storing the application state on temporary storage and retrieving
 * it when the application is restarted.
 *
 */
public class StateCache {
    /**
     * Log message tag
     */
    private static final String TAG = "Cache";

    /**
     * Cache file name
     */
    private static final String CACHE_NAME = "Drau.cache";

    /**
     * Saved bitmap file name
     */
    private static final String BITMAP_CACHE = "Drau.bitmap";

    /**
     * Get the bitmap cache file representation
     *
     * @return Bitmap cache file
     */
    private static File getBitmapCacheFile() {
        // get cache file
        File cacheDirectory = new File(Storage.getCachePrefix());
        return new File(cacheDirectory, BITMAP_CACHE);
    }

    /**
     * Save the specified application environment state into cache. This saving includes the
     * current bitmap too.
     *
     * @param environment Application environment
     */
    public static void saveState(Environment environment) {
        // Without writable mounted storage nothing is saved and no error is reported.
        if (!Storage.prepareStorage()) return;

        // get cache file
        File cacheDirectory = new File(Storage.getCachePrefix());
        File cache = new File(cacheDirectory, CACHE_NAME);

        FileOutputStream fos = null;
        try {
            // open streams and save bitmap. First save bitmap so we avoid inconsistent state
            // between save and load.
            fos = new FileOutputStream(cache);
            ObjectOutputStream out = new ObjectOutputStream(fos);

            // Only a live bitmap is cached; a null or recycled one leaves no state in the cache
            // file, so a later load returns null.
            Bitmap bitmap = environment.getDrawer().getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The PNG is written at quality 100 before the state so that its outcome can be
                // recorded in the flag below; a false flag makes loadState discard the cache.
                boolean bitmapSaved = Storage.saveBitmap(getBitmapCacheFile(), bitmap,
                        Bitmap.CompressFormat.PNG, 100);

                // save state; a bitmap that could not be saved marks the cache incomplete
                out.writeObject(environment.getState());
                // loadState reads these two values in exactly this order: the state object first,
                // then the flag.
                out.writeBoolean(bitmapSaved);

                // close streams
                out.close();
                fos.close();
            } else {
                // close streams
                fos.close();
            }
        } catch (IOException e) {
            // storing failed, log this and continue
            Log.e(TAG, "Cannot save cache file: " + e.getMessage());
        } finally {
            // Ensures the file is closed when an exception skipped the closes above; closeQuietly
            // swallows any further error.
            Storage.closeQuietly(fos);
        }
    }

    /**
     * Load the saved state from cache into the main environment. The cache is deleted
     * afterwards.
     *
     * @param caller Invoking activity
     * @param surface Surface used during drawing operations
     * @return The main environment with the saved application state, or null if storage is
     * unavailable, there is no cached bitmap, the cache is incomplete or it cannot be read.
     */
    public static Environment loadState(Activity caller, SurfaceView surface) {
        // Read-only or missing media also yields null here, because prepareStorage accepts only
        // writable storage.
        if (!Storage.prepareStorage()) return null;

        // get cache file
        File cacheDirectory = new File(Storage.getCachePrefix());
        File cache = new File(cacheDirectory, CACHE_NAME);
        File bitmapCache = getBitmapCacheFile();

        // A missing PNG means no usable save exists, so any leftover state file is removed
        // together with the directory.
        if (!bitmapCache.exists()) {
            // no cache file, just delete the cache directory and return
            deleteCache();
            return null;
        }

        Environment env = null;
        FileInputStream fis = null;
        try {
            // open streams for cache file
            fis = new FileInputStream(cache);
            // StateInputStream restricts which classes the serialized data may name before
            // anything is deserialized.
            ObjectInputStream in = new StateInputStream(fis);

            // Read bitmap information first
            Bitmap bmp = Storage.loadBitmap(getBitmapCacheFile());

            // reinit environment
            env = DrawingApplication.getInstance().getMainEnvironment();
            // saveState writes the state object before the flag, so they must be read back in that
            // order.
            Environment.State state = (Environment.State)in.readObject();
            boolean hasBitmap = in.readBoolean();
            // Either failure discards the whole cache and returns null before the main environment
            // is changed.
            if (!hasBitmap || bmp == null) {
                // cache was not completely written, or its bitmap cannot be decoded
                deleteCache();
                in.close();
                return null;
            }

            in.close();

            // The environment takes its size from the decoded bitmap: a 1080 by 1920 PNG
            // reinitializes it and sets the surface at 1080 by 1920. Only after that is the saved
            // state applied.
            env.reinit(bmp, bmp.getWidth(), bmp.getHeight());
            env.setSurface(surface, bmp.getWidth(), bmp.getHeight());
            env.loadState(state);

            // close streams
            in.close();
        } catch (IOException ioe) {
            // A read failure, including a class refused by StateInputStream (InvalidClassException
            // is an IOException), makes the result null.
            Log.e(TAG, "Cannot load saved state: " + ioe.getMessage());
            env = null;
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "Cannot load saved state: " + cnfe.getMessage());
            env = null;
        } finally {
            Storage.closeQuietly(fis);
        }

        // delete cache directory and all it's contents.
        deleteCache();

        // By this point the cache has been deleted on success and on failure alike, so the same
        // saved state is never loaded twice.
        return env;
    }

    /**
     * Reads only the classes of a saved Environment.State. The cache lies in shared storage, where
     * another app may have replaced it, so any other class in the file is refused.
     */
    private static class StateInputStream extends ObjectInputStream {
        StateInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {
            String name = desc.getName();
            // Enum must be allowed because a serialized enum such as BrushFactory.TYPE also names
            // java.lang.Enum as its superclass descriptor. Any other class name throws
            // InvalidClassException, which loadState catches as an IOException.
            if (!name.equals(Environment.State.class.getName())
                    && !name.equals(BrushFactory.TYPE.class.getName())
                    && !name.equals(Enum.class.getName())) {
                throw new InvalidClassException(name, "not part of the saved state");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Invalidate the cache. This deletes the complete cache directory.
     */
    public static void invalidate() {
        // Invalidate cache by deleting it
        deleteCache();
    }

    /**
     * Deletes nothing unless storage is mounted writable; prepareStorage may first recreate the
     * directory that is then removed.
     */
    private static void deleteCache() {
        File cacheDirectory = new File(Storage.getCachePrefix());
        if (Storage.prepareStorage()) {
            deleteDirectory(cacheDirectory);
        }
    }

    /**
     * Recursively deletes a directory.
     * @param dir Directory to be deleted
     * @return True on success, false on error
     */
    private static boolean deleteDirectory(File dir) {
        // Children are deleted depth-first, and the walk stops at the first failure, leaving the
        // remaining entries in place; a plain file skips the loop and is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }
}
