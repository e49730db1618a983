/*
 * Robolectric tests of the colour picker dialog and the eyedropper in the drawing activity. The
 * dialog is opened from the menu, its laid-out ColorPickerView is measured to locate the
 * saturation/value square, the hue bar and the alpha bar, and synthetic drags are sent to those
 * regions. The tests check that OK copies colour and alpha into the Environment, that Cancel
 * leaves them alone, that the eyedropper samples a canvas pixel only when its mode ends, and how
 * drags clamp and listeners are notified.
 */
package com.quavaren.drau.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.dialogs.colorpicker.ColorPanelView;
import com.quavaren.drau.dialogs.colorpicker.ColorPickerView;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.effects.EffectManager;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickingTest {
    private static final float OFF = 6; // density 1
    /**
     * Set by picker() from the laid-out view, so picker() must run before any touch that uses
     * them.
     */
    private static float W, SIDE;

    @Before
    public void setUp() {
        Harness.freshProcess();
    }

    private static DialogFragment openPicker(DrauActivity drau) {
        Harness.menu(drau, R.id.ab_color);
        drau.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) drau.getSupportFragmentManager()
                .findFragmentByTag(drau.getString(R.string.select_color));
    }

    /** The picker as the dialog laid it out: a usable square, the hue bar beside it, the alpha bar under both. */
    private static ColorPickerView picker(DialogFragment f) {
        ColorPickerView p = (ColorPickerView) f.getView().findViewById(R.id.color_picker_view);
        W = p.getWidth();
        // The square is the width minus the 30 px hue bar, a 10 px gap and OFF on each side: at
        // 300 wide, SIDE is 248.
        SIDE = W - 30 - 10 - 2 * OFF;
        // The square must be at least 200 px to be usable.
        assertTrue("square of " + SIDE + " px", SIDE >= 200);
        // The height is the square plus the 30 px alpha bar and both offsets: with SIDE 248, that
        // is 290.
        assertEquals((int) (2 * OFF + SIDE + 30), p.getHeight());
        assertEquals(p.getWidth(), f.getView().getWidth());
        // One line each means the button labels fit without wrapping.
        assertEquals(1, ((Button) f.getView().findViewById(R.id.btn_cancel)).getLineCount());
        assertEquals(1, ((Button) f.getView().findViewById(R.id.btn_ok)).getLineCount());
        return p;
    }

    private static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN and the rest are MOVE, with times growing by index so the
            // events stay in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        int n = xy.length;
        // The gesture ends with UP at the last point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
    }

    private static void click(DialogFragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int panel(DialogFragment f, int id) {
        return ((ColorPanelView) f.getView().findViewById(id)).getColor();
    }

    @Test
    public void pickerSetsColourAndAlphaForNextStrokeAndCancelKeepsThem() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        Environment env = drau.getEnvironment();
        env.setColor(0xFF336699);
        // Alpha is held apart from colour, and the panels show the two combined as 0x80336699.
        env.setAlpha(0x80);

        DialogFragment f = openPicker(drau);
        assertTrue(f.getDialog().isShowing());
        assertEquals(0x80336699, panel(f, R.id.old_color_panel));
        assertEquals(0x80336699, panel(f, R.id.new_color_panel));
        ColorPickerView p = picker(f);
        assertEquals(0x80336699, p.getColor());
        touch(p, W - OFF - 15, OFF + SIDE / 3);          // hue bar, a third down: 240, blue
        touch(p, OFF + SIDE, OFF);                       // top right: saturation 1, value 1
        touch(p, OFF + (W - 2 * OFF) / 4, OFF + SIDE + 20); // alpha bar, a quarter in: 191
        // Blue hue at full saturation and value, with alpha 191, combine to 0xBF0000FF; the old
        // panel still shows the colour from before.
        assertEquals(0xBF0000FF, panel(f, R.id.new_color_panel));
        assertEquals(0x80336699, panel(f, R.id.old_color_panel));
        click(f, R.id.btn_ok);
        // Only RGB is compared, because alpha is checked on its own through getAlpha.
        assertEquals(0x0000FF, env.getColor() & 0xFFFFFF);
        assertEquals(0xBF, env.getAlpha());
        assertFalse(f.isAdded());

        Harness.stroke(drau, 100, 400, 380, 400);
        int px = drau.getDrawer().getBitmap().getPixel(240, 400);
        // Blue at alpha 191 over white leaves red and green at 255 − 255 × 191 / 255 = 64, with 3
        // allowed for rounding.
        assertEquals(64, Color.red(px), 3);
        assertEquals(64, Color.green(px), 3);
        assertEquals(255, Color.blue(px));

        f = openPicker(drau);
        // The old panel now shows the colour accepted last time.
        assertEquals(0xBF0000FF, panel(f, R.id.old_color_panel));
        touch(picker(f), OFF, OFF + SIDE);     // bottom left: black
        assertEquals(0xBF000000, panel(f, R.id.new_color_panel));
        click(f, R.id.btn_cancel);
        assertFalse(f.isAdded());
        // After Cancel, the environment keeps the colour and alpha accepted before.
        assertEquals(0x0000FF, env.getColor() & 0xFFFFFF);
        assertEquals(0xBF, env.getAlpha());
        Harness.end(canvas);
    }

    @Test
    public void eyedropperSamplesCanvasPixelAndReportsItWhenModeEnds() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        DrauActivity drau = canvas.get();
        Environment env = drau.getEnvironment();
        env.setColor(0xFF00C000);
        // A green line at y 300 gives the eyedropper something to sample.
        Harness.stroke(drau, 100, 300, 380, 300);
        env.setColor(0xFF0000FF);
        env.setAlpha(0x40);

        DialogFragment f = openPicker(drau);
        // The eyedropper button hides the dialog and switches the drawer into colour-pick mode.
        click(f, R.id.btn_color_picker);
        assertFalse(f.getDialog().isShowing());
        assertEquals(EffectManager.Effect.COLORPICK, drau.getDrawer().getEffectManager().getEffect());

        View surface = Harness.surface(drau);
        touch(surface, 200, 500, 240, 300);               // drag onto the green line
        // The sample box on screen shows the green under the finger, while the environment keeps
        // its colour until the mode ends.
        Harness.waitFor(() -> Harness.holder(drau).screen().getPixel(415, 27) == 0xFF00C000); // sample box
        assertEquals(0xFF0000FF, env.getColor());

        drau.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the mode applies the sampled colour, resets alpha to opaque and removes the
        // dialog.
        assertEquals(0xFF00C000, env.getColor());
        assertEquals(0xFF, env.getAlpha());
        assertEquals(EffectManager.Effect.NONE, drau.getDrawer().getEffectManager().getEffect());
        assertFalse(f.isAdded());
        Harness.end(canvas);
    }

    @Test
    public void pickerClampsDragsHidesAlphaAndNotifiesOnlyWhenAsked() {
        ActivityController<DrauActivity> canvas = Harness.startCanvas();
        canvas.get().getEnvironment().setColor(0xFF00FF00);
        DialogFragment f = openPicker(canvas.get());
        ColorPickerView p = picker(f);

        // a drag starting on the alpha bar stays on it, clamped, past both ends and over other panels
        touch(p, W / 2f, OFF + SIDE + 20, W + 100, OFF);
        assertEquals(0, p.getAlphaValue());
        // Alpha 0 keeps the RGB of the colour.
        assertEquals(0x0000FF00, p.getColor());
        // Dragging past the left end clamps at 255, even though the drag crosses the square.
        touch(p, W / 2f, OFF + SIDE + 20, -100, OFF + SIDE / 2);
        assertEquals(0xFF, p.getAlphaValue());
        // a drag starting on the sat/val panel does not change hue when it crosses the hue bar
        touch(p, OFF + SIDE / 2, OFF + SIDE / 2, W - OFF - 15, -50);
        assertEquals(0xFF00FF00, p.getColor());

        touch(p, W / 2f, OFF + SIDE + 20, W, OFF + SIDE + 20);
        assertEquals(0, p.getAlphaValue());
        // Hiding the alpha slider resets alpha to opaque, and showing it again keeps that value.
        p.setAlphaSliderVisible(false);
        assertEquals(0xFF, p.getAlphaValue());
        assertEquals(0xFF00FF00, p.getColor());
        p.setAlphaSliderVisible(true);
        assertEquals(0xFF, p.getAlphaValue());

        // With false, the panel listener is not notified; with true, the new panel follows.
        p.setColor(0x80336699, false);
        assertEquals(0x0000FF00, panel(f, R.id.new_color_panel));
        p.setColor(0x80336699, true);
        assertEquals(0x80336699, panel(f, R.id.new_color_panel));
        Harness.end(canvas);
    }
}
