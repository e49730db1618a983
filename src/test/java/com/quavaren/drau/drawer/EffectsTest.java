/*
 * Tests the drawer's effect modes (zoom and scroll, mirror, colour filters) through the activity,
 * and the ScrollerListener's pinch arithmetic on its own. Touches reach the activity's SurfaceView
 * through Harness, or reach an OnTouchListener directly as events built by ev, so multi-finger
 * gestures are exact. pinch moves two fingers in ten equal steps and leaves them down, and release
 * lifts the second and then the first. Frames are composed on demand by frame through
 * Drawer.drawCurrent and compared near the surface centre, while the committed bitmap is read
 * separately, which tells a live preview apart from a commit. setUp only resets the process; each
 * test starts and ends its own canvas.
 */
package com.quavaren.drau.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.drawer.effects.EffectManager.Effect;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    /**
     * Pointer index 1 in the action's index bits: ORed with POINTER_DOWN or POINTER_UP, it names
     * the event's second pointer.
     */
    private static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Before
    public void setUp() {
        Harness.freshProcess();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(DrauActivity drau, int id) {
        // Harness.menu reports whether the item was handled, so an id absent from the current menu
        // fails here.
        assertTrue(Harness.menu(drau, id));
        idle();
    }

    private static void click(DrauActivity drau, int id) {
        ((View) drau.findViewById(id)).performClick();
        idle();
    }

    private static void done(DrauActivity drau) {
        // The action mode's close button ends the current effect mode; the tests then expect
        // Effect.NONE.
        click(drau, android.support.v7.appcompat.R.id.action_mode_close_button);
    }

    /** A frame composed exactly as the loop composes each one (Drawer.drawCurrent), read without racing it. */
    private static Bitmap frame(Drawer drawer) {
        // Each call draws into a new surface-sized bitmap, so frames taken earlier keep their
        // pixels for comparison.
        Bitmap b = Bitmap.createBitmap(Harness.WIDTH, Harness.HEIGHT, Bitmap.Config.ARGB_8888);
        drawer.drawCurrent(new Canvas(b));
        return b;
    }

    private static boolean dark(Bitmap b, int x, int y) {
        // Dark means a red channel below 128: black ink passes, white and light pixels do not.
        return Color.red(b.getPixel(x, y)) < 128;
    }

    /** Pixels around the surface centre that are not white, or that differ from other's. */
    private static int centre(Bitmap b, Bitmap other) {
        int n = 0;
        // The region is 100 by 80 pixels (x 190 to 289, y 360 to 439) around the surface centre
        // (240, 400). With other null it counts pixels that are not white; otherwise it counts
        // pixels that differ.
        for (int y = 360; y < 440; y++) {
            for (int x = 190; x < 290; x++) {
                n += b.getPixel(x, y) != (other == null ? Color.WHITE : other.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** A touch event whose pointers have ids firstId, firstId+1, ... at the given x, y pairs. */
    private static MotionEvent ev(int action, int firstId, float... xy) {
        // Values are taken in pairs; with an odd count the last value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = firstId + i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        // Both times are zero and the precisions 1; the finger tool type and touchscreen source
        // make it a plain finger event.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers go down at from = {x0, y0, x1, y1} and move to to; they stay down. */
    private static void pinch(View.OnTouchListener l, float[] from, float[] to) {
        // The first finger (id 0) goes down alone; POINTER_DOWN then carries both pointers, ids 0
        // and 1, at their start points.
        l.onTouch(null, ev(MotionEvent.ACTION_DOWN, 0, from[0], from[1]));
        l.onTouch(null, ev(MotionEvent.ACTION_POINTER_DOWN | SECOND, 0, from));
        for (int i = 1; i <= 10; i++) {
            float[] at = new float[4];
            for (int k = 0; k < 4; k++) {
                // Step i is a linear blend: going from 200 to 160, step 5 gives 200 + (-40) * 5 /
                // 10 = 180, and step 10 lands exactly on to.
                at[k] = from[k] + (to[k] - from[k]) * i / 10;
            }
            l.onTouch(null, ev(MotionEvent.ACTION_MOVE, 0, at));
        }
    }

    private static void release(View.OnTouchListener l, float[] at) {
        // The second finger lifts while both are still in the event, then ACTION_UP carries the
        // first finger alone, in the reverse of pinch's order.
        l.onTouch(null, ev(MotionEvent.ACTION_POINTER_UP | SECOND, 0, at));
        l.onTouch(null, ev(MotionEvent.ACTION_UP, 0, at[0], at[1]));
    }

    @Test
    public void zoomModePansZoomsShowsPercentResetsAndLaterStrokesFollowTheZoom() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        Drawer drawer = drau.getDrawer();
        ZoomState zoom = drawer.getZoomState();
        SurfaceView surface = Harness.surface(drau);
        // Wraps the surface so that pinch and release dispatch through the real view.
        View.OnTouchListener fingers = (v, e) -> surface.dispatchTouchEvent(e);

        menu(drau, R.id.ab_zoom_scroll);
        assertEquals(Effect.ZOOM_SCROLL, drawer.getEffectManager().getEffect());
        // In zoom and scroll mode a one-finger drag of (50, 30) pans by the same amount and adds
        // no stroke.
        Harness.stroke(drau, 100, 100, 150, 130);
        assertEquals(50, zoom.getPanX());
        assertEquals(30, zoom.getPanY());
        assertEquals(0, drau.getEnvironment().getStrokesCount());
        // This frame shows the overlay at 100 percent; it is kept so the later frame at 200
        // percent can be compared with it.
        Bitmap at100 = frame(drawer);

        click(drau, R.id.ab_zoom_reset);
        assertEquals(0, zoom.getPanX());
        assertEquals(0, zoom.getPanY());

        // Fingers 80 px apart about the centre spread to 160 px: zoom 2 about (240, 400).
        pinch(fingers, new float[] {200, 400, 280, 400}, new float[] {160, 400, 320, 400});
        release(fingers, new float[] {160, 400, 320, 400});
        // Pan is a surface offset, with bitmap = (surface - pan) / zoom. For the centre to stay
        // put at zoom 2, pan = centre * (1 - zoom): 240 * (1 - 2) = -240 and 400 * (1 - 2) = -400.
        assertEquals(2f, zoom.getZoom(), 0.01f);
        assertEquals(200, zoom.getZoomPercent());
        assertEquals(-240, zoom.getPanX(), 1);
        assertEquals(-400, zoom.getPanY(), 1);
        Bitmap at200 = frame(drawer);
        // The overlay sits over the white canvas at the centre and its text follows the zoom.
        assertTrue(centre(at100, null) > 0);
        assertTrue(centre(at200, at100) > 0);

        done(drau);
        // After done the overlay is gone, so the centre is all white again, but the zoom of 2
        // stays.
        assertEquals(Effect.NONE, drawer.getEffectManager().getEffect());
        assertEquals(0, centre(frame(drawer), null));
        assertEquals(2f, zoom.getZoom(), 0.01f);

        // Surface (200..280, 300) is bitmap ((200 + 240) / 2 .., (300 + 400) / 2) = (220..260, 350).
        Harness.stroke(drau, 200, 300, 280, 300);
        Bitmap bitmap = drawer.getBitmap();
        // The ink is at bitmap row 350, where the zoom maps surface row 300, and not at the raw
        // surface row 300.
        assertTrue(dark(bitmap, 240, 350));
        assertFalse(dark(bitmap, 240, 300));
        Harness.end(canvas);
    }

    @Test
    public void mirrorModeDrawsEachStrokeTwiceAboutTheChosenLine() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        Environment env = drau.getEnvironment();
        menu(drau, R.id.ab_mirror_input);
        assertEquals(Effect.MIRROR, drau.getDrawer().getEffectManager().getEffect());

        // A horizontal stroke at x 60 to 180 is mirrored about the vertical line x 240 to x 300 to
        // 420, so x 120 maps to 480 - 120 = 360; nothing is drawn in the lower half.
        Harness.stroke(drau, 60, 200, 180, 200);
        Bitmap bitmap = drau.getDrawer().getBitmap();
        assertTrue(dark(bitmap, 120, 200));
        assertTrue(dark(bitmap, 360, 200));
        assertFalse(dark(bitmap, 120, 600));

        // The switch turns the mirror line horizontal at y 400: surface (60, 130) maps to (60, 800
        // - 130 = 670), and no copy appears on the right.
        click(drau, R.id.ab_mirror_switch);
        Harness.stroke(drau, 60, 100, 60, 160);
        assertTrue(dark(bitmap, 60, 130));
        assertTrue(dark(bitmap, 60, 670));
        assertFalse(dark(bitmap, 420, 130));
        // Each mirrored stroke is counted as two, so two strokes drawn give 4.
        assertEquals(4, env.getStrokesCount());

        done(drau);
        assertEquals(Effect.NONE, drau.getDrawer().getEffectManager().getEffect());
        Harness.stroke(drau, 100, 500, 200, 500);
        assertTrue(dark(bitmap, 150, 500));
        assertFalse(dark(bitmap, 330, 500));
        assertFalse(dark(bitmap, 150, 300));
        // Without the effect one stroke adds one: 4 + 1 = 5, and no copy appears at x 330 or at y
        // 300.
        assertEquals(5, env.getStrokesCount());
        Harness.end(canvas);
    }

    @Test
    public void filtersPreviewLiveCommitOnDoneAndUndoTakesThemBack() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        Drawer drawer = drau.getDrawer();
        // What the colour and brush dialogs set: an orange, wide plain brush.
        drau.getEnvironment().setColor(Color.rgb(200, 120, 40));
        drau.getEnvironment().setBrushSize(30);
        Harness.stroke(drau, 100, 200, 380, 200);
        final Bitmap bitmap = drawer.getBitmap();
        // A plain brush lays down its exact colour, so this pixel is the orange both before and
        // after each undo.
        final int orange = bitmap.getPixel(240, 200);
        assertEquals(Color.rgb(200, 120, 40), orange);
        View main = (View) drau.findViewById(R.id.mainlayout);

        // Each row gives the menu item that opens a filter, the id of its slider in the main
        // layout, and the progress to set.
        int[][] modes = {
                {R.id.ab_effects_colorize, R.id.seekbar_color, 0},
                {R.id.ab_effects_hsv, R.id.seekbar_hue, 80},
                {R.id.ab_effects_blackandwhite, R.id.seekbar_luminosity, 20},
        };
        for (int[] mode : modes) {
            menu(drau, mode[0]);
            SeekBar slider = (SeekBar) main.findViewById(mode[1]);
            assertNotNull(slider);
            assertEquals(100, slider.getMax());
            // Previews show only in composed frames: the frame changes with the slider, while the
            // bitmap keeps the orange until done.
            int before = frame(drawer).getPixel(240, 200);
            slider.setProgress(mode[2]);
            final int preview = frame(drawer).getPixel(240, 200);
            assertNotEquals(before, preview);
            assertNotEquals(orange, preview);
            assertEquals(orange, bitmap.getPixel(240, 200));

            done(drau);
            // Done removes the filter's slider from the layout.
            assertNull(main.findViewById(mode[1]));
            // The commit is awaited rather than expected at once: the bitmap pixel must come to
            // equal the pixel last previewed.
            Harness.waitFor(() -> bitmap.getPixel(240, 200) == preview);
            if (mode[0] == R.id.ab_effects_blackandwhite) {
                // Black and white leaves equal red, green and blue channels.
                assertEquals(Color.red(preview), Color.green(preview));
                assertEquals(Color.green(preview), Color.blue(preview));
            }

            // One undo brings the orange back, so each committed filter is a single undo step.
            menu(drau, R.id.ab_undo);
            assertEquals(orange, bitmap.getPixel(240, 200));
        }
        Harness.end(canvas);
    }

    @Test
    public void scrollerKeepsZoomInBoundsAndThePinchedPointUnderTheFingers() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // A bare SurfaceView and Environment give a Drawer for the listeners without starting an
        // activity.
        Drawer drawer = new Environment(view, false).getDrawer();

        // Bounds: spreading or closing fingers far stops at setScalingFactors' limits.
        ZoomState bounded = new ZoomState(drawer);
        ScrollerListener importer = new ScrollerListener(drawer, view.getContext(), bounded);
        importer.setScalingFactors(0.2f, 2f);
        // Fingers 10 px apart spreading to 410 px would zoom 41 times, so the zoom stops at the
        // upper limit of 2; after that, closing them from 410 px to 4 px would take it to about
        // 0.02, so it stops at 0.2.
        pinch(importer, new float[] {200, 400, 210, 400}, new float[] {0, 400, 410, 400});
        assertEquals(2f, bounded.getZoom(), 1e-4f);
        release(importer, new float[] {0, 400, 410, 400});
        pinch(importer, new float[] {0, 400, 410, 400}, new float[] {200, 400, 204, 400});
        assertEquals(0.2f, bounded.getZoom(), 1e-4f);

        // Default range: the same listener without factors zooms both in and out.
        ZoomState free = new ZoomState(drawer);
        ScrollerListener zoomer = new ScrollerListener(drawer, view.getContext(), free);
        // From 100 px apart to 200 doubles the zoom to 2; from 200 to 50 multiplies it by a
        // quarter, giving 0.5.
        pinch(zoomer, new float[] {200, 400, 300, 400}, new float[] {150, 400, 350, 400});
        assertEquals(2f, free.getZoom(), 1e-4f);
        release(zoomer, new float[] {150, 400, 350, 400});
        pinch(zoomer, new float[] {150, 400, 350, 400}, new float[] {225, 400, 275, 400});
        assertEquals(0.5f, free.getZoom(), 1e-4f);
        release(zoomer, new float[] {225, 400, 275, 400});
        // Pinches only zoom, so the listener holds no strokes afterwards.
        assertTrue(zoomer.getCurrentStrokes().isEmpty());

        // The bitmap point under the fingers stays under their midpoint while they move apart.
        ZoomState z = new ZoomState(drawer);
        z.setPanX(30);
        z.setPanY(20);
        ScrollerListener l = new ScrollerListener(drawer, view.getContext(), z);
        // Midpoint (150, 200) is bitmap (120, 180); it moves to (200, 300) with the fingers 3x apart.
        pinch(l, new float[] {100, 200, 200, 200}, new float[] {50, 300, 350, 300});
        // Keeping that point means pan = midpoint - zoom * bitmap point: 200 - 3 * 120 = -160 and
        // 300 - 3 * 180 = -240; translating surface (200, 300) back gives (120, 180).
        assertEquals(3f, z.getZoom(), 1e-4f);
        assertEquals(120, z.translateInputToBitmapCoordX(200), 1);
        assertEquals(180, z.translateInputToBitmapCoordY(300), 1);

        // Lifting the first finger: the second (id 1) pans on from where it is, without a jump.
        int panX = z.getPanX();
        int panY = z.getPanY();
        // POINTER_UP without index bits lifts pointer index 0, which is id 0; the next move
        // carries only id 1, going from (350, 300) to (360, 305).
        l.onTouch(null, ev(MotionEvent.ACTION_POINTER_UP, 0, 50, 300, 350, 300));
        l.onTouch(null, ev(MotionEvent.ACTION_MOVE, 1, 360, 305));
        // That move of (10, 5) pans by the same amount in surface pixels, and the zoom stays at 3.
        assertEquals(panX + 10, z.getPanX(), 1);
        assertEquals(panY + 5, z.getPanY(), 1);
        assertEquals(3f, z.getZoom(), 1e-4f);
    }
}
