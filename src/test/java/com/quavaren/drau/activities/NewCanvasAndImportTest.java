/*
 * Robolectric tests for starting a new canvas and importing pictures into the drawing activity.
 * Each test selects a menu item in DrauActivity through Harness, then either opens
 * NewCanvasActivity with the intent that was started or answers with a content Uri, and passes the
 * result back through onActivityResult before waiting for the canvas to be rebuilt. Pictures are
 * PNGs written to MediaStore file paths or the cache directory, and the NoRows provider supplies a
 * Uri that resolves but holds no data. The AsyncTask helpers stall the serial background queue, so
 * a test can end a mode or the activity while a picture is still loading.
 */
package com.quavaren.drau.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.dialogs.colorpicker.ColorPanelView;
import com.quavaren.drau.dialogs.colorpicker.ColorPickerDialog;
import com.quavaren.drau.dialogs.colorpicker.ColorPickerView;
import com.quavaren.drau.drawer.effects.EffectManager;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;
import com.quavaren.drau.utils.Application;
import com.quavaren.drau.utils.Bitmaps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCanvasAndImportTest {

    /** A picker's answer whose provider has no row for it. */
    private static final Uri NO_ROWS = Uri.parse("content://com.quavaren.drau.norows/images/1");

    @Before
    public void setUp() {
        Harness.freshProcess();
        // Registered in setUp, so every test can resolve NO_ROWS to NoRows.
        Robolectric.setupContentProvider(NoRows.class, NO_ROWS.getAuthority());
    }

    /**
     * Every write is a no-op, and query always returns an empty cursor with the requested columns:
     * the lookup succeeds but moveToFirst finds nothing. That is a different failure from a Uri
     * whose authority has no provider at all.
     */
    public static class NoRows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            return new MatrixCursor(columns);
        }
    }

    /** Holds AsyncTask's queue once all tasks queued so far have run, until the latch is released. */
    private static CountDownLatch holdTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs tasks one at a time, in order, so the blocking task starts only
        // after every task queued before it has finished, and every task queued after it waits
        // until release is counted down.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw a checked exception, so an interrupt is rethrown as a test
                // failure.
                throw new AssertionError(e);
            }
        });
        // The timeout makes a stuck queue fail the test instead of hanging it.
        assertTrue(held.await(10, TimeUnit.SECONDS));
        return release;
    }

    /** Waits for every AsyncTask queued so far, then delivers their results. */
    private static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The marker task runs only after every earlier task's background work has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs whatever those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a PNG, left half red and right half blue, and returns its path. */
    private static String png(File file, int w, int h) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Blue everywhere first; the clip then limits the red fill to x < w / 2, so an odd width
        // gives the extra column to blue: for 964 wide, red covers columns 0 to 481.
        bmp.eraseColor(Color.BLUE);
        Canvas c = new Canvas(bmp);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(Color.RED);
        // The MediaStore path can point into a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel keeps exactly red or blue, which the pixel checks in
            // the tests depend on.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A gallery picture as a picker hands it back; the MediaStore names its file. */
    private static Uri media(String name, int w, int h) throws IOException {
        ContentResolver resolver = app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.MIME_TYPE, "image/png");
        // The insert creates a row whose DATA column holds a file path; writing the PNG to that
        // path is what makes the returned Uri open as a picture.
        Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        // The query can return null; the test would then fail on an exception here.
        try (Cursor cursor = resolver.query(uri, new String[] {Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            png(new File(cursor.getString(0)), w, h);
        }
        return uri;
    }

    private static IntentForResult ask(DrauActivity drau, int item) {
        // The menu item starts an activity for a result, and the returned record carries the
        // request code to echo back through onActivityResult.
        Harness.menu(drau, item);
        return shadowOf(drau).getNextStartedActivityForResult();
    }

    private static ActivityController<NewCanvasActivity> open(IntentForResult asked) {
        // setup runs the activity through create, start and resume, so its views exist before the
        // test reads them.
        return Robolectric.buildActivity(NewCanvasActivity.class, asked.intent).setup();
    }

    /** Waits for ReloadEnvironmentTask's canvas of this width to be drawn. */
    private static Bitmap awaitCanvas(DrauActivity drau, int width) {
        // The width and the running drawer show that the new bitmap is in place; the two frames
        // that follow let it be drawn before it is read.
        Harness.waitFor(() -> drau.getDrawer().getBitmapWidth() == width && drau.getDrawer().isRunning());
        Harness.waitFrames(drau, 2);
        return drau.getDrawer().getBitmap();
    }

    private static void assertPicker(Intent chooser) {
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Action and type are joined into one string, so a failure shows both at once.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", inner.getAction() + " " + inner.getType());
    }

    /** The latest toast has this layout colour and text; then forgets toasts. */
    private static void assertToast(int colorRes, int textRes) {
        View view = ShadowToast.getLatestToast().getView();
        // Error and warning toasts are told apart by the background colour of their layout, not
        // only by their text.
        assertEquals(app().getResources().getColor(colorRes), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(app().getString(textRes), ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
        // Forgetting toasts matters: later waits on shownToastCount() > 0 must see only new
        // toasts.
        ShadowToast.reset();
    }

    /** A pointer at each (x, y). */
    private static void touch(View v, int action, float... xy) {
        // xy holds x, y pairs, so n is the pointer count; pointer ids equal their indices, and an
        // odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0; callers OR the pointer index into the action for
        // POINTER_DOWN and POINTER_UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    private static String fields(Activity a) {
        return ((EditText) a.findViewById(R.id.txt_width)).getText() + "x"
                + ((EditText) a.findViewById(R.id.txt_height)).getText();
    }

    private static void type(Activity a, String w, String h) {
        ((EditText) a.findViewById(R.id.txt_width)).setText(w);
        ((EditText) a.findViewById(R.id.txt_height)).setText(h);
    }

    @Test
    public void newBlankCanvasTakesSizeAndColourWithinLimitsAndCancelKeepsCanvas() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        // The stroke gives the canvas content, which the cancel at the end must leave in place.
        Harness.stroke(drau, 50, 50, 400, 600);
        IntentForResult asked = ask(drau, R.id.ab_new_canvas);
        assertEquals(NewCanvasActivity.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<NewCanvasActivity> nc = open(asked);
        NewCanvasActivity a = nc.get();
        // The fields open filled with the current canvas size.
        assertEquals("480x800", fields(a));
        type(a, "1", "1");
        a.findViewById(R.id.btn_fit_to_screen).performClick();
        // Fit to screen puts the surface size back after other values were typed.
        assertEquals("480x800", fields(a));

        // An empty, a non-numeric and a zero width are each rejected with the error toast, and the
        // activity stays open.
        for (String bad : new String[] {"", "abc", "0"}) {
            type(a, bad, "200");
            a.findViewById(R.id.btn_ok).performClick();
            assertToast(R.color.toast_error, R.string.error_invalid_size);
            assertFalse(a.isFinishing());
        }
        // a rotation keeps the fields as typed, numbers or not
        type(a, "", "12a");
        // recreate simulates a configuration change; the fields come back exactly as typed,
        // invalid text included.
        nc.recreate();
        a = nc.get();
        assertEquals("x12a", fields(a));

        a.findViewById(R.id.btn_change_color).performClick();
        // The dialog is added by a fragment transaction, so it must be executed before the
        // fragment can be found by its tag.
        a.getSupportFragmentManager().executePendingTransactions();
        View picker = ((ColorPickerDialog) a.getSupportFragmentManager()
                .findFragmentByTag(a.getString(R.string.select_color))).getView();
        ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).setColor(0xFF3366CC, true);
        picker.findViewById(R.id.btn_ok).performClick();
        // The dialog's OK result reaches the colour panel through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        int bg = ((ColorPanelView) a.findViewById(R.id.bg_color)).getColor();
        assertNotEquals(Color.WHITE, bg);

        // A width over the limit is not rejected; the activity clamps it to three times the
        // display width.
        type(a, "5000", "200");
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        int maxWidth = 3 * Application.getDisplayWidth(a);
        assertEquals(maxWidth, shadowOf(a).getResultIntent().getIntExtra(NewCanvasActivity.RES_WIDTH, 0));
        // The result is handed over by hand, because no real activity stack carries it back.
        drau.onActivityResult(asked.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The canvas then applies its own limit of twice the surface width: with a 480-wide
        // surface, the width is at most 960.
        int width = Math.min(maxWidth, 2 * Harness.WIDTH);
        Bitmap bmp = awaitCanvas(drau, width);
        assertEquals(width + "x200", size(bmp));
        // Every pixel of the new canvas must be the chosen background colour.
        assertEquals(width * 200, Harness.count(bmp, bg));
        assertTrue(drau.getEnvironment().isEmpty());

        asked = ask(drau, R.id.ab_new_canvas);
        ActivityController<NewCanvasActivity> again = open(asked);
        // The next dialog opens with the size of the canvas just made.
        assertEquals(width + "x200", fields(again.get()));
        again.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.get().isFinishing());
        // A cancel carries no data; assertSame shows that the bitmap object was not replaced.
        drau.onActivityResult(asked.requestCode, shadowOf(again.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(bmp, drau.getDrawer().getBitmap());
        nc.pause().stop().destroy();
        again.pause().stop().destroy();
        Harness.end(canvas);
    }

    @Test
    public void newCanvasFromPictureTakesReducedSizeAndKeepsPictureAsBackground() throws IOException {
        Uri photo = media("photo.png", 1200, 1000);
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        IntentForResult asked = ask(drau, R.id.ab_new_canvas);
        ActivityController<NewCanvasActivity> nc = open(asked);
        NewCanvasActivity a = nc.get();
        // The second tab makes a new canvas from a picture; confirming with no picture chosen
        // gives the error toast and keeps the dialog open.
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
        a.findViewById(R.id.btn_ok).performClick();
        assertToast(R.color.toast_error, R.string.error_no_picture_selected);
        assertFalse(a.isFinishing());

        ImageView thumb = (ImageView) a.findViewById(R.id.img_image);
        // The placeholder is kept so the test can tell when the loaded thumbnail replaces it.
        Drawable placeholder = thumb.getDrawable();
        thumb.performClick();
        assertPicker(shadowOf(a).getNextStartedActivityForResult().intent);
        // Loading happens in the background, so the warning toast is awaited rather than checked
        // at once.
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(NO_ROWS));
        Harness.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertToast(R.color.toast_warning, R.string.error_cant_import_picture);
        a.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(photo));
        Harness.waitFor(() -> thumb.getDrawable() != placeholder);
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The thumbnail must fit within the display and keep the picture's aspect exactly: width ×
        // 1000 == height × 1200.
        assertTrue(size(shown), shown.getWidth() <= Application.getDisplayWidth(a)
                && shown.getHeight() <= Application.getDisplayHeight(a)
                && shown.getWidth() * 1000 == shown.getHeight() * 1200);

        a.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(a).getResultIntent();
        // The result tells the canvas that a picture goes with the size.
        assertTrue(result.getBooleanExtra(NewCanvasActivity.RES_HAS_BITMAP, false));
        drau.onActivityResult(asked.requestCode, Activity.RESULT_OK, result);
        // MenuDelegate reduces 1200x1000 to fit twice the 480x800 surface: 833x694.
        Bitmap bmp = awaitCanvas(drau, 833);
        assertEquals("833x694", size(bmp));
        // Nothing can be undone, because the picture is the canvas's starting state and not a
        // recorded step.
        assertFalse(drau.getDrawer().undo());
        // Red in the top-left corner and blue in the very last pixel, (832, 693), show the whole
        // picture was scaled onto the canvas without cropping or shifting.
        assertEquals(Color.RED, bmp.getPixel(0, 0));
        assertEquals(Color.BLUE, bmp.getPixel(832, 693));
        nc.pause().stop().destroy();
        Harness.end(canvas);
    }

    @Test
    public void importedPictureIsPlacedSizedTurnedAndDrawnIntoCanvas() throws IOException {
        Uri picture = media("import.png", 200, 100);
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        IntentForResult asked = ask(drau, R.id.ab_import_picture);
        // The import item starts the picker chooser directly, with no dialog in between.
        assertPicker(asked.intent);
        // no provider for the picked picture, then a provider without a row for it
        for (Uri none : new Uri[] {Uri.parse("content://com.example.nothing/images/1"), NO_ROWS}) {
            // The same request code is reused for both failures; each must produce its own warning
            // toast.
            drau.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(none));
            Harness.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertToast(R.color.toast_warning, R.string.error_cant_import_picture);
        }

        asked = ask(drau, R.id.ab_import_picture);
        drau.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        // Fitted to the 800x800 bound: 800x400, shown over the canvas at the top left.
        Bitmap screen = Harness.holder(drau).screen();
        // Polled because loading is asynchronous; at 800 wide, red spans x < 400 and blue x ≥ 400,
        // so 100 and 450 fall on each half.
        Harness.waitFor(() -> screen.getPixel(100, 100) == Color.RED && screen.getPixel(450, 100) == Color.BLUE);
        assertEquals(EffectManager.Effect.PICTURE_IMPORTER, drau.getDrawer().getEffectManager().getEffect());
        // The canvas bitmap stays white while the mode is open: the picture is only drawn over the
        // screen.
        assertEquals(Color.WHITE, drau.getDrawer().getBitmap().getPixel(100, 100));

        View v = Harness.surface(drau);
        // The second pointer's index goes into the action bits of POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pinch to half about (200, 200): 400x200 at (100, 100).
        touch(v, MotionEvent.ACTION_DOWN, 100, 200);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 300, 200);
        // The fingers move from 200 apart to 100 apart while their midpoint stays at x 200, giving
        // a scale of one half about that point.
        touch(v, MotionEvent.ACTION_MOVE, 150, 200, 250, 200);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, 150, 200, 250, 200);
        touch(v, MotionEvent.ACTION_UP, 150, 200);
        // Drag by (150, 50): at (250, 150).
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 250, 150);
        touch(v, MotionEvent.ACTION_UP, 250, 150);
        // Turned 90 degrees about its corner: x 50..250, red at y 150..350, blue at y 350..550.
        drau.findViewById(R.id.ab_import_rotate).performClick();
        Harness.waitFor(() -> screen.getPixel(150, 250) == Color.RED && screen.getPixel(150, 450) == Color.BLUE);

        // Closing the action mode ends the importer and draws the placed picture into the canvas
        // bitmap.
        drau.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Harness.waitFrames(drau, 2);
        Bitmap bmp = drau.getDrawer().getBitmap();
        assertEquals(Color.RED, bmp.getPixel(150, 250));
        assertEquals(Color.BLUE, bmp.getPixel(150, 450));
        // Points just outside the turned picture, below y 550 and right of x 250, stay white.
        assertEquals(Color.WHITE, bmp.getPixel(150, 600));
        assertEquals(Color.WHITE, bmp.getPixel(300, 250));
        Harness.end(canvas);
    }

    @Test
    public void picturesStillLoadingWhenTheirModeOrCanvasEndsAreDropped() throws IOException, InterruptedException {
        Uri picture = media("late.png", 200, 100);
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        IntentForResult asked = ask(drau, R.id.ab_import_picture);
        // The import starts a background load of the picture.
        drau.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        // Tasks queued from here on wait behind the held one, so the picture is still loading
        // while the progress dialog is up.
        CountDownLatch release = holdTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The import mode is ended while the picture is still loading.
        drau.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        release.countDown();
        // The late result is delivered only now; the dialog must be gone and the mode must stay
        // NONE, so the result was dropped.
        finishTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EffectManager.Effect.NONE, drau.getDrawer().getEffectManager().getEffect());

        release = holdTasks();
        // A new canvas with a background picture starts loading while the queue is held again.
        drau.loadNew(300, 300, Color.WHITE, png(new File(app().getCacheDir(), "late.png"), 300, 300));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Harness.end(canvas);
        // Ending the activity dismisses the progress dialog before the load completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        release.countDown();
        finishTasks();
        // The load that finishes after the activity ended leaves the drawer without a bitmap.
        assertNull(drau.getDrawer().getBitmap());
    }

    @Test
    public void bitmapsFitReducedSizeExactlySubsampleWithinBoundsAndReadSizes() throws IOException {
        String photo = png(new File(app().getCacheDir(), "fit.png"), 964, 850);
        // Width and height are read from the file without building a bitmap for the test.
        assertEquals(964, Bitmaps.getBitmapWidth(photo));
        assertEquals(850, Bitmaps.getBitmapHeight(photo));
        // MenuDelegate reduces 964x850 within 960x1600 to 850x749 for the new canvas.
        assertEquals("850x749", size(Bitmaps.loadBitmap(photo, 850, 749, true)));
        // Subsampled by powers of two until within 320x470: 1200x1000 / 4.
        String big = png(new File(app().getCacheDir(), "big.png"), 1200, 1000);
        // Halving once gives 600x500, still over the bounds; halving twice gives 300x250, which
        // fits.
        assertEquals("300x250", size(Bitmaps.loadBitmap(big, 320, 470, false)));
        // Bounds equal to the picture's size mean no subsampling.
        assertEquals("1200x1000", size(Bitmaps.loadBitmap(big, 1200, 1000, false)));

        String text = photo + ".txt";
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // A file that is not a picture and a missing file both give null rather than an exception.
        assertNull(Bitmaps.loadBitmap(text, 100, 100, true));
        assertNull(Bitmaps.loadBitmap(photo + ".missing", 100, 100, false));
    }
}
