/*
 * Drives DrauActivity end to end in Robolectric tests by standing in for the device and the user.
 * startCanvas builds and resumes the activity, then lays out its surface through
 * CanvasSurfaceShadow's holder and waits for the first posted frame. stroke and menu play input,
 * and count reads pixels from the holder's screen bitmap. All waiting goes through waitFor, which
 * runs queued main-looper work between polls while the drawing loop posts frames, and fails the
 * test after ten seconds.
 */
package com.quavaren.drau.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.quavaren.drau.DrawingApplication;
import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the canvas as a device would (its surface laid out) and plays the user's fingers.
 */
public final class Harness {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;
    private static final long TIMEOUT_MS = 10000;

    private Harness() {
    }

    /** A fresh process: no canvas kept from an earlier test, storage mounted. */
    public static void freshProcess() {
        DrawingApplication.getInstance().restart();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** DrauActivity resumed, with its surface laid out and its drawing loop running. */
    public static ActivityController<DrauActivity> startCanvas() {
        ActivityController<DrauActivity> controller = Robolectric.buildActivity(DrauActivity.class).setup();
        layOut(controller.get());
        return controller;
    }

    /** Lays out the activity's canvas surface and waits for the loop to draw a frame. */
    public static void layOut(DrauActivity activity) {
        CanvasSurfaceShadow.Holder holder = holder(activity);
        // Run after setup, so any callback the activity added to the holder while being created
        // and resumed is told of the size.
        holder.change(WIDTH, HEIGHT);
        waitFrames(activity, 1);
    }

    public static SurfaceView surface(DrauActivity activity) {
        return (SurfaceView) activity.findViewById(R.id.canvas_surface);
    }

    public static CanvasSurfaceShadow.Holder holder(DrauActivity activity) {
        return CanvasSurfaceShadow.holderOf(surface(activity));
    }

    /** Waits until the drawing loop has posted n more frames. */
    public static void waitFrames(DrauActivity activity, int n) {
        final CanvasSurfaceShadow.Holder holder = holder(activity);
        // The target counts from frames already posted: with 5 posted and n = 1 it waits for the
        // sixth, so frames from before the call never satisfy it.
        final int target = holder.frames() + n;
        waitFor(() -> holder.frames() >= target);
    }

    /** Idles the main looper until the condition holds, within a bounded wait. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails the test once the
            // ten seconds pass rather than hanging.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Runs tasks queued on the main looper, so work the activity posts there can progress
            // while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps an action bar item, as the user does: returns whether the menu handled it. */
    public static boolean menu(DrauActivity activity, int id) {
        // The item comes from the options menu the shadow recorded for the activity, and the
        // activity's own handler decides the result.
        return activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    /** Stops the activity's drawing loop and ends it. */
    public static void end(ActivityController<? extends DrauActivity> controller) {
        controller.pause().stop().destroy();
    }

    /**
     * One finger from (x1, y1) to (x2, y2) in surface coordinates, letting the loop draw a frame
     * between the moves as a real finger does.
     */
    public static void stroke(DrauActivity activity, float x1, float y1, float x2, float y2) {
        View view = surface(activity);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        final int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // Step i lies i/20 of the way: from (0, 0) to (100, 40), step 5 is at (25, 10), and
            // step 20 lands exactly on the end point.
            float x = x1 + (x2 - x1) * i / steps;
            float y = y1 + (y2 - y1) * i / steps;
            // Event times rise 10 ms per move from the same down time, so the view sees an ordered
            // gesture. Each move waits for a frame so the loop draws the segments one at a time.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            waitFrames(activity, 1);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, x2, y2, 0));
        // Two frames after the lift, so at least one whole frame starts after the up event,
        // whatever frame was already under way.
        waitFrames(activity, 2);
    }

    /** Pixels of exactly this colour in the bitmap. */
    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The packed ARGB ints must match exactly, so antialiased or partly transparent
                // edge pixels of a stroke are not counted.
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }
}
