/*
 * Renders the drawing on a separate thread. run checks that the drawer has a surface holder and
 * that the surface is alive, then loops until the surface dies or the drawer pauses, and calls the
 * exit callback in either case. In each frame, strokes queued by pushToDraw go from the concurrent
 * queue onto the bitmap canvas once, then the drawer paints its current state onto the locked
 * screen canvas, which is posted. When nothing is queued or in progress and no effect is active,
 * the loop sleeps between frames.
 */
package com.quavaren.drau.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.drawer.effects.EffectManager;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Loop and render scratch strokes and bitmap to canvas.
 */
final class DrawerLoop implements Runnable {
    private static final String TAG = "DrawerLoop";

    /** Sleep time when there is nothing to draw. */
    private static final int SLEEP_TIME = 80; // in ms

    private final Drawer mDrawer;

    private final Queue<Stroke> mQueue = new ConcurrentLinkedQueue<Stroke>();

    private final ExitCallback mExitCallback;

    /** FPS. */
    private int mFPS;

    /** FPS tracking. */
    private int mFrames;

    /** FPS tracking. */
    private long mFpsStartMillis;

    private Paint mDbgPaint = null;

    public interface ExitCallback {
        public void onExit();
    }

    public DrawerLoop(Drawer drawer, ExitCallback exitCallback) {
        mDrawer = drawer;
        mExitCallback = exitCallback;    
    }

    @Override
    public void run() {
        boolean holderExists = mDrawer.getSurfaceHolder() != null;
        if (holderExists && mDrawer.getSurfaceStatus() == Drawer.SurfaceStatus.ALIVE) {
            drawLoop();
            mExitCallback.onExit();
        } else {
            String errmsg = String.format("mSurfaceHolder is null = %s -- surfaceStatus = %s",
                    !holderExists, mDrawer.getSurfaceStatus());
            Log.e(TAG, "surface not available, leaving drawer thread: " + errmsg);
            mExitCallback.onExit();
        }
    }

    /**
     * Main draw loop.
     */
    private void drawLoop() {
        // Both conditions are rechecked every frame, so pausing or losing the surface ends the
        // loop after the frame that is being drawn.
        while (mDrawer.getSurfaceStatus() == Drawer.SurfaceStatus.ALIVE && !mDrawer.isPaused()) {
            mDrawer.lockSurfaceHolder();
            // A null canvas means the surface could not be locked, so the holder lock is released
            // and the frame is retried without sleeping.
            final Canvas canvas = mDrawer.getSurfaceHolder().lockCanvas();
            if (canvas == null) {
                mDrawer.unlockSurfaceHolder();
                continue;
            }

            // draw bitmap and currently drawing stroke
            while (!mQueue.isEmpty()) {
                mQueue.poll().drawCurrent(mDrawer.getBitmapCanvas());
            }
            mDrawer.drawCurrent(canvas);

            mDrawer.getSurfaceHolder().unlockCanvasAndPost(canvas);
            mDrawer.unlockSurfaceHolder();

            considerSlowdown();
        }
    }

    public void pushToDraw(Stroke stroke) {
        mQueue.add(stroke);
    }

    private void considerSlowdown() {
        // The loop sleeps only when it is fully idle, so it keeps its full rate while a finger is
        // drawing or an effect is running.
        boolean slowDown = mQueue.isEmpty() && mDrawer.getInputListener().getCurrentStrokes().size() == 0
                && mDrawer.getEffectManager().getEffect() == EffectManager.Effect.NONE;

        if (slowDown) {
            try {
                Thread.sleep(DrawerLoop.SLEEP_TIME);
            } catch (InterruptedException e) {
                Log.e(TAG, "thread interrupted during slowdown");
            }
        }
    }

    /**
     * Write FPS in canvas.
     */
    private void showFPS(Canvas canvas) {
        long elap = System.currentTimeMillis() - mFpsStartMillis;
        mFrames++;
        // Averages over a window longer than one second. For example, 45 frames in 1500 ms give 45
        // / 1.5 = 30. On the first call the start time is 0, so the huge elapsed time resets the
        // window.
        if (elap > 1000) {
            mFPS = (int) (mFrames / (elap / 1000f));
            mFrames = 0;
            mFpsStartMillis = System.currentTimeMillis();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(Color.MAGENTA);
        paint.setTextSize(30);
        canvas.drawText(String.valueOf(mFPS), 20, 50, paint);
    }

    /**
     * Show input points for debugging reasons.
     */
    private void debugPaint(Canvas canvas) {
        // The debug paint is built lazily once and reused. It marks each point of every
        // in-progress stroke as a red 5-pixel dot.
        if (mDbgPaint == null) {
            mDbgPaint = new Paint();
            mDbgPaint.setColor(Color.RED);
            mDbgPaint.setStrokeJoin(Paint.Join.ROUND);
            mDbgPaint.setStrokeCap(Paint.Cap.ROUND);
            mDbgPaint.setStrokeWidth(5);
        }

        final List<Stroke> strokelist = mDrawer.getInputListener().getCurrentStrokes();
        final int size = strokelist.size();
        for (int i = 0; i < size; i++) {
            final Stroke stroke = strokelist.get(i);
            for (Point p : stroke.getPoints()) {
                canvas.drawPoint(p.x, p.y, mDbgPaint);
            }
        }
    }
}
