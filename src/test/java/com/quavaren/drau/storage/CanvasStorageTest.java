/*
 * Checks saving, sharing, restoring state and quitting, against real files in Robolectric's
 * external storage. setUp registers LegacyMedia as the MediaStore provider, so the app's inserts
 * carrying a file path succeed and can be queried back by dataOf. save and share tap the menu and
 * wait for the new toast or for the chooser. keepsDrawing and restoredFrom run the activity
 * lifecycle by hand, optionally restarting the process, to show that the drawing and brush come
 * back and that a spoiled cache file is refused. The back-press test checks the quit dialog and
 * that Yes removes the cache directory.
 */
package com.quavaren.drau.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.quavaren.drau.DrawingApplication;
import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasStorageTest {

    @Before
    public void setUp() {
        Harness.freshProcess();
        Robolectric.setupContentProvider(LegacyMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media store as an app targeting SDK 22 sees it: it takes the file path (_data),
     * which Robolectric's FakeMediaProvider refuses ("Mutation of _data is not allowed").
     */
    public static class LegacyMedia extends ContentProvider {
        /**
         * Rows are kept in insert order, so the row whose id is k sits at index k - 1.
         */
        private final List<ContentValues> mRows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Delete and update change nothing; the tests only insert rows and query them.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            mRows.add(new ContentValues(values));
            // Ids start at 1: the first insert returns the URI with 1 appended.
            return ContentUris.withAppendedId(uri, mRows.size());
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // An id that was never inserted gives an index out of range, which throws and fails
            // the test.
            ContentValues row = mRows.get((int) ContentUris.parseId(uri) - 1);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A column the row never stored comes back as null.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
            return cursor;
        }
    }

    /** Taps Save and returns the toast's text once the save has ended. */
    private static String save(DrauActivity drau) {
        // The count is taken before tapping, so the wait ends only on a new toast, not on one left
        // from earlier.
        final int shown = ShadowToast.shownToastCount();
        Harness.menu(drau, R.id.ab_save);
        Harness.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps Share and returns the intent sent through the chooser. */
    private static Intent share(DrauActivity drau) {
        Harness.menu(drau, R.id.ab_share);
        // Peeking waits without taking the intent; getNextStartedActivity then takes it, so the
        // next share call sees only its own.
        Harness.waitFor(() -> shadowOf(drau).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(drau).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(DrauActivity drau, int id, String arg) {
        return drau.getString(id, arg);
    }

    private static File pictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Drau");
    }

    /** The MediaStore row's file path for this URI. */
    private static String dataOf(DrauActivity drau, Uri uri) {
        try (Cursor c = drau.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static Bitmap png(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String savedName(DrauActivity drau, String toast) {
        // Formatting with an empty argument gives the message's text before the name; the rest of
        // the toast is taken as the file name.
        String prefix = text(drau, R.string.image_save_success, "");
        assertTrue(toast, toast.startsWith(prefix));
        return toast.substring(prefix.length());
    }

    @Test
    public void saveWritesPngIntoPicturesAddsMediaEntryThenUpdatesAndFailsWithoutStorage() throws IOException {
        ActivityController<DrauActivity> controller = Harness.startCanvas();
        DrauActivity drau = controller.get();
        Harness.stroke(drau, 100, 100, 380, 600);
        // The saved PNG must hold exactly this many black pixels, so the save must lose nothing.
        int black = Harness.count(drau.getDrawer().getBitmap(), Color.BLACK);
        assertTrue(black > 100);

        String name = savedName(drau, save(drau));
        // The name must be digits in groups of four, two, two and four, joined by dashes, with a
        // .png suffix.
        assertTrue(name, name.matches("\\d{4}-\\d{2}-\\d{2}-\\d{4}\\.png"));
        File file = new File(pictures(), name);
        Bitmap png = png(file);
        assertEquals(Harness.WIDTH, png.getWidth());
        assertEquals(Harness.HEIGHT, png.getHeight());
        assertEquals(black, Harness.count(png, Color.BLACK));
        // The MediaStore row behind the last save URI must point at this very file.
        assertEquals(file.getAbsolutePath(), dataOf(drau, drau.getEnvironment().getLastSaveUri()));

        String again = save(drau);
        if (!again.equals(text(drau, R.string.image_update_success, name))) {
            // The minute changed between the two saves: a new picture, then an update of it.
            String next = savedName(drau, again);
            assertNotEquals(name, next);
            name = next;
            again = save(drau);
        }
        // A second save of the same picture reports an update of the same name and does not report
        // a new file.
        assertEquals(text(drau, R.string.image_update_success, name), again);

        // With external storage removed the save fails, and the custom toast shows
        // image_save_fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        save(drau);
        TextView error = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(drau.getString(R.string.image_save_fail), error.getText().toString());
        Harness.end(controller);
    }

    @Test
    public void shareSavesAndOpensChooserAndWithoutStorageOpensNothing() throws IOException {
        ActivityController<DrauActivity> controller = Harness.startCanvas();
        DrauActivity drau = controller.get();
        Harness.stroke(drau, 100, 100, 380, 600);

        Intent send = share(drau);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(drau.getString(R.string.share_string_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream URI resolves through LegacyMedia to a file in the app's Pictures folder, and
        // that file decodes as an image.
        File file = new File(dataOf(drau, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(pictures(), file.getParentFile());
        assertNotNull(png(file));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowLog.clear();
        Harness.menu(drau, R.id.ab_share);
        // Without storage, sharing starts no chooser; the log line is the only sign that it ended,
        // so the test waits for it.
        Harness.waitFor(() -> ShadowLog.getLogsForTag("DrauActivity").stream()
                .anyMatch(item -> item.msg.equals("Couldn't store image for sharing")));
        assertNull(shadowOf(drau).getNextStartedActivity());
        Harness.end(controller);
    }

    /** Save and share of the same picture within one minute: both must name the picture. */
    @Test
    public void shareThenSaveAndShareAgainWithinTheMinuteKeepThePicture() {
        ActivityController<DrauActivity> controller = Harness.startCanvas();
        DrauActivity drau = controller.get();
        Harness.stroke(drau, 100, 100, 380, 600);
        // Attempt 0 runs normally; if the minute changes mid-way, one retry is allowed, and a
        // second change fails the assertion below.
        for (int attempt = 0; ; attempt++) {
            int before = pictures().exists() ? pictures().list().length : 0;
            Uri first = share(drau).getParcelableExtra(Intent.EXTRA_STREAM);
            String name = new File(dataOf(drau, first)).getName();
            Uri second = share(drau).getParcelableExtra(Intent.EXTRA_STREAM);
            // Exactly one new file after both shares means the second share reused the first
            // picture.
            if (pictures().list().length == before + 1) {
                assertEquals("second share within the minute", first, second);
                String saved = save(drau);
                // The save must add no file and report an update of the shared picture's name.
                if (pictures().list().length == before + 1) {
                    assertEquals(text(drau, R.string.image_update_success, name), saved);
                    break;
                }
            }
            assertEquals("minute changed twice", 0, attempt);
        }
        Harness.end(controller);
    }

    private void keepsDrawing(boolean processEnds) {
        ActivityController<DrauActivity> old = Harness.startCanvas();
        Harness.stroke(old.get(), 100, 100, 380, 600);
        int black = Harness.count(old.get().getDrawer().getBitmap(), Color.BLACK);
        assertTrue(black > 100);
        com.quavaren.drau.drawer.Environment env = old.get().getEnvironment();
        // Every setting is moved off its default, so the restore can be seen bringing back each
        // one.
        env.setBrush(BrushFactory.TYPE.NEON);
        env.setColor(0xFF3366CC);
        env.setBrushSize(17);
        env.setAlpha(120);
        env.setBackgroundColor(0xFFFFEE00);

        // Android's order for a target below P: state saved before onStop.
        old.pause();
        Bundle state = new Bundle();
        old.saveInstanceState(state);
        old.stop();
        old.destroy();
        if (processEnds) {
            // Restarting the application drops what it held in memory, so only the Bundle and
            // stored state can carry the drawing across.
            DrawingApplication.getInstance().restart();
        }
        ActivityController<DrauActivity> next = Robolectric.buildActivity(DrauActivity.class)
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
        DrauActivity drau = next.get();
        Harness.layOut(drau);

        int kept = Harness.count(drau.getDrawer().getBitmap(), Color.BLACK);
        // At least 90 percent of the black pixels must come back: with 1000 before, 1000 * 9 / 10
        // = 900 are needed.
        assertTrue("black pixels " + kept + " of " + black, kept >= black * 9 / 10);
        env = drau.getEnvironment();
        assertEquals(BrushFactory.TYPE.NEON, env.getBrush());
        assertEquals(0xFF3366CC, env.getColor());
        assertEquals(17, env.getBrushSize());
        assertEquals(120, env.getAlpha());
        assertEquals(0xFFFFEE00, env.getBackgroundColor());
        Harness.end(next);
    }

    @Test
    public void recreatedCanvasKeepsDrawingAndBrush() {
        keepsDrawing(false);
    }

    @Test
    public void canvasRecreatedAfterProcessEndedKeepsDrawingAndBrush() {
        keepsDrawing(true);
    }

    /** A class that no saved state holds: reading it back runs its readObject. */
    public static class Foreign implements Serializable {
        /**
         * Static because readObject runs on an instance the test never holds; it is set false
         * before each restore.
         */
        static boolean sRead;

        /**
         * ObjectInputStream calls a private readObject when it deserialises an instance, so the
         * flag shows whether the restore read this class.
         */
        private void readObject(ObjectInputStream in) {
            sRead = true;
        }
    }

    /** Saves a drawing's state, overwrites one cache file with bytes, and restores in a new process. */
    private static DrauActivity restoredFrom(String spoiled, byte[] bytes) throws IOException {
        ActivityController<DrauActivity> old = Harness.startCanvas();
        Harness.stroke(old.get(), 100, 100, 380, 600);
        // Writes the cache files first, so the named one exists and can be overwritten.
        StateCache.saveState(old.get().getEnvironment());
        Harness.end(old);
        try (FileOutputStream out = new FileOutputStream(new File(Storage.getCachePrefix(), spoiled))) {
            out.write(bytes);
        }
        DrawingApplication.getInstance().restart();
        // The Bundle is empty, so only the cache can supply the drawing.
        Bundle state = new Bundle();
        DrauActivity drau = Robolectric.buildActivity(DrauActivity.class)
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
        Harness.layOut(drau);
        return drau;
    }

    @Test
    public void restoreRefusesAForeignStateAndAnUndecodableBitmapAndStartsBlank() throws IOException {
        ByteArrayOutputStream foreign = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
            out.writeObject(new Foreign());
            out.writeBoolean(true);
        }
        Foreign.sRead = false;
        DrauActivity drau = restoredFrom("Drau.cache", foreign.toByteArray());
        // The flag stayed false, so the restore refused the class without running its readObject.
        assertFalse(Foreign.sRead);
        assertTrue(drau.getEnvironment().isEmpty());
        // The canvas starts blank: the stroke drawn before the restart is gone.
        assertEquals(0, Harness.count(drau.getDrawer().getBitmap(), Color.BLACK));

        drau = restoredFrom("Drau.bitmap", "not a picture".getBytes());
        assertTrue(drau.getEnvironment().isEmpty());
        // An undecodable bitmap still leaves a canvas of the full surface width, and the cache
        // directory is removed.
        assertEquals(Harness.WIDTH, drau.getDrawer().getBitmapWidth());
        assertFalse(new File(Storage.getCachePrefix()).exists());
    }

    @Test
    public void backQuitsAtOnceWhenEmptyElseAsksAndYesClearsCache() {
        ActivityController<DrauActivity> empty = Harness.startCanvas();
        // With nothing drawn, back finishes at once and shows no dialog.
        empty.get().onBackPressed();
        assertTrue(empty.get().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Harness.end(empty);

        ActivityController<DrauActivity> controller = Harness.startCanvas();
        DrauActivity drau = controller.get();
        Harness.stroke(drau, 100, 100, 380, 600);
        // Saving the state creates the DrauCache directory checked below.
        StateCache.saveState(drau.getEnvironment());
        File cache = new File(Environment.getExternalStorageDirectory(), "DrauCache");
        assertTrue(cache.isDirectory());

        drau.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(drau.getString(R.string.quit), shadowOf(ask).getTitle().toString());
        assertEquals(drau.getString(R.string.really_quit), shadowOf(ask).getMessage().toString());
        assertEquals(drau.getString(R.string.no), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // No closes the dialog and keeps both the activity and the cache.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(drau.isFinishing());
        assertTrue(cache.isDirectory());

        drau.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drau.getString(R.string.yes), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Yes finishes the activity and deletes the cache directory.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drau.isFinishing());
        assertFalse(cache.exists());
        Harness.end(controller);
    }
}
