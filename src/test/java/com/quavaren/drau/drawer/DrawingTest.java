/*
 * Drives a started DrauActivity under Robolectric with native graphics and checks that touch
 * strokes, the brush and eraser dialogs, rotation, and undo and redo change the drawer's bitmap
 * and the Environment as expected. setUp resets the process, starts the canvas through Harness and
 * sets red as the current colour, so every test begins with red ink ready. Results are read back
 * in two ways: from the bitmap, mostly by counting red-dominated pixels in bands of rows with
 * reds, and from the Environment's strokes and brush settings. The dialog helpers find the open
 * DialogFragment by the select_brush tag, click inside its view and idle the main looper, so
 * posted work has run before each assertion.
 */
package com.quavaren.drau.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.CheckedTextView;
import android.support.v4.app.DialogFragment;

import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.dialogs.BrushSelectionDialog;
import com.quavaren.drau.dialogs.EraserSizeSelectionDialog;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.drawer.brushes.BrushFactory.TYPE;
import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.testing.Harness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    /**
     * Opaque red. It is the drawing colour, and it is also the exact pixel value expected wherever
     * a plain stroke covers the bitmap.
     */
    private static final int RED = 0xFFFF0000;
    /**
     * Opaque blue background for the eraser test, so erased pixels differ both from the red ink
     * and from white.
     */
    private static final int BLUE = 0xFF0000FF;
    /**
     * Kept beside drau because pause, resume and recreate go through the controller, and recreate
     * makes it return a new activity.
     */
    private ActivityController<DrauActivity> canvas;
    private DrauActivity drau;
    private Environment env;

    @Before
    public void setUp() {
        Harness.freshProcess();
        canvas = Harness.startCanvas();
        drau = canvas.get();
        // Fetched once here; the rotation test reads the Environment from the recreated activity
        // instead of using this field.
        env = drau.getEnvironment();
        // Every red count below depends on this colour: ink of any other colour counts zero.
        env.setColor(RED);
    }

    @After
    public void tearDown() {
        Harness.end(canvas);
    }

    /** Red-dominated pixels in rows top..bottom-1. */
    private int reds(int top, int bottom) {
        // getPixels copies width times (bottom - top) ints starting at row top, with a stride
        // equal to the bitmap width, so px holds whole rows. When bottom equals top the array is
        // empty and the count is zero.
        Bitmap b = drau.getDrawer().getBitmap();
        int[] px = new int[b.getWidth() * (bottom - top)];
        b.getPixels(px, 0, b.getWidth(), 0, top, b.getWidth(), bottom - top);
        int n = 0;
        for (int c : px) {
            // A pixel counts when its red channel is above 150 and beats both green and blue by
            // more than 100. Pure red (255, 0, 0) counts with a lead of 255; white has a lead of 0
            // and pink (255, 200, 200) a lead of 55, so neither counts, and faint antialiased
            // edges only count where the ink is strong.
            n += Color.red(c) > 150 && Color.red(c) - Math.max(Color.green(c), Color.blue(c)) > 100 ? 1 : 0;
        }
        return n;
    }

    private int reds() {
        // Covers every row of the bitmap, so a band's count can be compared with the whole.
        return reds(0, drau.getDrawer().getBitmapHeight());
    }

    private int pixel(int x, int y) {
        return drau.getDrawer().getBitmap().getPixel(x, y);
    }

    private void menu(int id) {
        Harness.menu(drau, id);
        // A menu item may open a DialogFragment through a fragment transaction; running pending
        // transactions lets dialog() find it at once.
        drau.getSupportFragmentManager().executePendingTransactions();
    }

    private DialogFragment dialog() {
        // Both the brush dialog and the eraser size dialog are found under the select_brush tag,
        // so these helpers serve the eraser tests as well.
        return (DialogFragment) drau.getSupportFragmentManager()
                .findFragmentByTag(drau.getString(R.string.select_brush));
    }

    private View in(int id) {
        return dialog().getView().findViewById(id);
    }

    private void press(int id) {
        in(id).performClick();
        // The click's effects may be posted to the main looper; idling runs them before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(int text) {
        View toast = ShadowToast.getLatestToast().getView();
        // The text is read from toast_text in the toast's own view, because the toast shows a
        // custom layout.
        assertEquals(drau.getString(text), ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void strokeDrawsInCurrentColourAndSize() {
        env.setBrushSize(20);
        Harness.stroke(drau, 100, 400, 380, 400);
        // With size 20 the line reaches about 10 px either side of y 400, so row 407 is inside it
        // and row 414 outside; x 50 lies left of the stroke's start at 100.
        assertEquals(RED, pixel(240, 400));
        assertEquals(RED, pixel(240, 407));
        assertEquals(Color.WHITE, pixel(240, 414));
        assertEquals(Color.WHITE, pixel(50, 400));
    }

    @Test
    public void everyBrushLeavesItsColourAlongAStroke() {
        env.setBrushSize(30);
        for (TYPE brush : BrushFactory.DRAWABLE_BRUSHES) {
            // After reinit and invalidate the bitmap must hold no red and the next stroke must be
            // the only one, so each brush is judged on its own stroke alone.
            env.reinit();
            drau.getDrawer().invalidate();
            assertEquals(0, reds());
            env.setBrush(brush);
            Harness.stroke(drau, 60, 400, 420, 400);
            assertEquals(brush.toString(), 1, env.getStrokesCount());
            // The band from row 350 to 449 must hold over 100 red pixels and more than half of all
            // red pixels, so a brush that spreads its ink far from its path fails even when it
            // draws a lot.
            assertTrue(brush + " drew", reds(350, 450) > 100);
            assertTrue(brush + " not along the stroke", reds(350, 450) > reds() / 2);
        }
    }

    @Test
    public void strokeWhollyOutsideTheBitmapIsNotKept() {
        drau.loadNew(200, 200, Color.WHITE);
        // The wait covers the new 200-pixel width taking effect and the loop running again; one
        // more frame lets it draw before the touches.
        Harness.waitFor(() -> drau.getDrawer().getBitmapWidth() == 200 && drau.getDrawer().isRunning());
        Harness.waitFrames(drau, 1);
        // The bitmap sits centred on the 480x800 surface, at (140, 300).
        Harness.stroke(drau, 20, 40, 120, 280);
        // Surface (20, 40) to (120, 280) stays left of and above the bitmap's corner at (140,
        // 300), so no point lands on it and the stroke is dropped; the next stroke covers bitmap x
        // 20 to 180 at row 100 and is kept.
        assertEquals(0, env.getStrokesCount());
        assertEquals(0, reds());
        Harness.stroke(drau, 160, 400, 320, 400);
        assertEquals(1, env.getStrokesCount());
        assertTrue(reds() > 0);
    }

    @Test
    public void twoFingersDrawTwoStrokes() {
        env.setBrushSize(10);
        // The pointer index sits in the action's index bits, so 1 shifted there marks the second
        // finger for POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 1, 60);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 2, 60);
        for (int x = 80; x <= 420; x += 20) {
            touch(MotionEvent.ACTION_MOVE, 2, x);
            // One frame between moves lets the loop take in each step of both fingers.
            Harness.waitFrames(drau, 1);
        }
        touch(MotionEvent.ACTION_POINTER_UP | second, 2, 420);
        touch(MotionEvent.ACTION_UP, 1, 420);
        // Two frames after the last finger lifts give the loop time to finish both strokes before
        // counting.
        Harness.waitFrames(drau, 2);
        assertEquals(2, env.getStrokesCount());
        // Rows 190 to 210 and 590 to 610 bracket the two fingers' tracks; rows 300 to 499 between
        // them must stay blank, which shows each finger drew its own stroke and no line joins
        // them.
        assertTrue(reds(190, 211) > 1000);
        assertTrue(reds(590, 611) > 1000);
        assertEquals(0, reds(300, 500));
    }

    /** The first `count` of fingers 0 (y 200) and 1 (y 600), at x. */
    private void touch(int action, int count, int x) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = 200 + 400 * i;
            coords[i].pressure = 1;
        }
        // Down time and event time are both now, so every event in the gesture looks current.
        long now = SystemClock.uptimeMillis();
        // The pointer id array always has two entries, but obtain reads only the first count of
        // them; both fingers share x, so each move advances them together.
        Harness.surface(drau).dispatchTouchEvent(MotionEvent.obtain(now, now, action, count,
                new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Each cell of the grid as laid out shows its icon and its whole radio mark, only the given one checked. */
    private static void assertMarkedAlone(GridView grid, int checked) {
        shadowOf(Looper.getMainLooper()).idle();
        // All 12 brushes are expected as laid-out children at once, none of them scrolled out of
        // the grid.
        assertEquals(12, grid.getChildCount());
        for (int i = 0; i < 12; i++) {
            View item = grid.getChildAt(i);
            ImageView icon = (ImageView) item.findViewById(R.id.preview);
            CheckedTextView mark = (CheckedTextView) item.findViewById(R.id.text);
            assertTrue(icon.getDrawable() != null && icon.getWidth() > 0);
            // A mark narrower than its check drawable's intrinsic width would cut off the radio
            // circle, so this catches cells squeezed by the layout.
            assertTrue(mark.getWidth() >= mark.getCheckMarkDrawable().getIntrinsicWidth());
            assertEquals(i == checked, mark.isChecked());
        }
    }

    @Test
    public void brushDialogSetsBrushAndSizeForTheNextStroke() {
        menu(R.id.ab_brush);
        assertTrue(dialog() instanceof BrushSelectionDialog);
        GridView grid = (GridView) in(R.id.brush_list);
        assertEquals(12, grid.getAdapter().getCount());
        assertMarkedAlone(grid, 0);
        // Clicking cell 9 with its view is handled like a tap: the mark must move from 0 to 9 and
        // no other cell may keep one.
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        assertMarkedAlone(grid, 9);
        ((SeekBar) in(R.id.seekbar)).setProgress(24);
        // Progress 24 was set just before, and the size read back is 25, so the dialog gives a
        // brush size of progress plus one.
        press(R.id.btn_ok);
        assertEquals(TYPE.WEBBY, env.getBrush());
        assertEquals(25, env.getBrushSize());
        Harness.stroke(drau, 60, 400, 420, 400);
        // The new stroke is read at index 1: one earlier entry is already in the list at this
        // point.
        Stroke drawn = env.getStrokes().get(1);
        assertEquals(TYPE.WEBBY, drawn.getType());
        assertEquals(25, drawn.getSize());

        menu(R.id.ab_brush);
        grid = (GridView) in(R.id.brush_list);
        // Reopening shows the committed brush 9 checked, so the dialog starts from the current
        // brush.
        assertEquals(9, grid.getCheckedItemPosition());
        // A click with a null view still moves the selection; Cancel must then keep the brush and
        // size committed before, even though brush 4 and progress 70 were chosen.
        grid.performItemClick(null, 4, 4);
        ((SeekBar) in(R.id.seekbar)).setProgress(70);
        press(R.id.btn_cancel);
        assertEquals(TYPE.WEBBY, env.getBrush());
        assertEquals(25, env.getBrushSize());
    }

    /** The open dialog's preview, laid out at 300x150, once it has drawn a frame with ink on it. */
    private CanvasSurfaceShadow.Holder preview() {
        // The test shadow's holder for the preview SurfaceView; if it has no screen yet, change
        // gives it a 300x150 one to draw on.
        CanvasSurfaceShadow.Holder holder = CanvasSurfaceShadow.holderOf((SurfaceView) in(R.id.brush_preview));
        if (holder.screen() == null) {
            holder.change(300, 150);
        }
        int frames = holder.frames();
        // Waiting for at least two frames past the count taken here means one frame was drawn
        // wholly after this call; that screen must then have fewer than 45000 white pixels, that
        // is some ink.
        Harness.waitFor(() -> holder.frames() > frames + 1);
        assertTrue(Harness.count(holder.screen(), Color.WHITE) < 300 * 150);
        return holder;
    }

    @Test
    public void brushAndEraserPreviewsDrawAgainWhenTheAppReturns() {
        menu(R.id.ab_brush);
        preview();
        // Pausing and resuming must start the preview drawing again; if it does not, the next
        // preview call fails on its wait or finds an all-white screen.
        canvas.pause().resume();
        preview();
        press(R.id.btn_cancel);

        menu(R.id.ab_eraser);
        // The eraser size dialog opens from a view in the eraser's action mode, not from the menu,
        // so it is clicked and its transaction run here.
        drau.findViewById(R.id.ab_eraser_size).performClick();
        drau.getSupportFragmentManager().executePendingTransactions();
        preview();
        canvas.pause().resume();
        preview();
    }

    /** Rotates the screen: the dialog that was open closes, and the canvas goes on. */
    private void rotateClosing(String tag) {
        assertNotNull(drau.getSupportFragmentManager().findFragmentByTag(tag));
        // recreate builds a new activity, so drau must be read again and the looper idled before
        // the dialog's absence is checked.
        canvas.recreate();
        drau = canvas.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(drau.getSupportFragmentManager().findFragmentByTag(tag));
        // Lays out the new activity, so later strokes reach a surface that has a size.
        Harness.layOut(drau);
    }

    @Test
    public void dialogsOpenAtARotationCloseAndTheCanvasGoesOn() {
        menu(R.id.ab_brush);
        rotateClosing(drau.getString(R.string.select_brush));
        menu(R.id.ab_color);
        drau.getSupportFragmentManager().executePendingTransactions();
        rotateClosing(drau.getString(R.string.select_color));
        menu(R.id.ab_eraser);
        drau.findViewById(R.id.ab_eraser_size).performClick();
        drau.getSupportFragmentManager().executePendingTransactions();
        // The eraser size dialog is looked up under the select_brush tag as well.
        rotateClosing(drau.getString(R.string.select_brush));
        // the eraser's brush outlived its mode: the brush dialog starts at the first brush
        menu(R.id.ab_brush);
        press(R.id.btn_ok);
        assertEquals(TYPE.PLAIN_BRUSH, drau.getEnvironment().getBrush());
        Harness.stroke(drau, 60, 400, 420, 400);
        assertEquals(1, drau.getEnvironment().getStrokesCount());
    }

    @Test
    public void eraserPaintsBackgroundAndModeEndRestoresBrush() {
        env.setBackgroundColor(BLUE);
        // Redraws so the bitmap starts out blue before anything is drawn.
        drau.getDrawer().invalidate();
        env.setBrushSize(30);
        Harness.stroke(drau, 40, 400, 440, 400);
        assertEquals(RED, pixel(240, 400));

        menu(R.id.ab_eraser);
        assertEquals(TYPE.ERASER, env.getBrush());
        drau.findViewById(R.id.ab_eraser_size).performClick();
        drau.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog() instanceof EraserSizeSelectionDialog);
        ((SeekBar) in(R.id.seekbar)).setProgress(59);
        press(R.id.btn_ok);
        // Progress 59 gives 60: the eraser dialog maps its slider like the brush dialog, plus one.
        assertEquals(60, env.getBrushSize());

        // A vertical eraser line at x 240 with size 60 reaches about 30 px either side: x 262 is
        // 22 px away and turns blue, x 190 is 50 px away and stays red. Erased pixels take the
        // background colour, not white.
        Harness.stroke(drau, 240, 300, 240, 500);
        assertEquals(BLUE, pixel(240, 400));
        assertEquals(BLUE, pixel(262, 400));
        assertEquals(RED, pixel(190, 400));

        drau.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        // Ending the action mode brings back the brush and the size of 30 that were set before
        // eraser mode.
        assertEquals(TYPE.PLAIN_BRUSH, env.getBrush());
        assertEquals(30, env.getBrushSize());
    }

    @Test
    public void undoAndRedoTakeTheLastStrokeOutAndBack() {
        env.setBrushSize(10);
        Harness.stroke(drau, 60, 200, 420, 200);
        Harness.stroke(drau, 60, 600, 420, 600);
        // Bands of 41 rows around y 200 and y 600 each hold one stroke; the counts kept here are
        // the reference for the redo checks.
        int first = reds(180, 221);
        int last = reds(580, 621);
        assertTrue(first > 1000 && last > 1000);

        // Volume down undoes the last stroke and onKeyDown reports it handled. The first stroke's
        // count may differ by up to 2 percent (first / 50) after the redraw.
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, reds(580, 621));
        assertEquals(first, reds(180, 221), first / 50);
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(last, reds(580, 621), last / 50);

        menu(R.id.ab_undo);
        assertEquals(0, reds(580, 621));
        menu(R.id.ab_undo);
        assertEquals(0, reds());
        // Two undos took out both strokes, so a third finds nothing and shows error_no_more_undo.
        menu(R.id.ab_undo);
        assertToast(R.string.error_no_more_undo);
        menu(R.id.ab_redo);
        menu(R.id.ab_redo);
        assertEquals(first, reds(180, 221), first / 50);
        assertEquals(last, reds(580, 621), last / 50);
        // Both strokes are back, so this redo finds nothing left and shows error_no_more_redo.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertToast(R.string.error_no_more_redo);
    }

    private boolean key(int code) {
        // Calls onKeyDown directly with a new ACTION_DOWN event; its return value tells whether
        // the activity handled the key.
        return drau.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
