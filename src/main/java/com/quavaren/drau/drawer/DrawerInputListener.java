/*
 * Turns touch events into drawing strokes, keeping one stroke per pointer ID in a synchronized
 * sorted map. A down event builds a stroke from the environment, adds its first point and tells
 * every listener a stroke started. Move events add points for all pointers, and an up event hands
 * the finished stroke to listeners through newStrokeReady and drops it from the map. When the
 * mirror effect is on at touch down, a second stroke stored under a negative key receives a
 * reflected copy of each point. Every point is converted to bitmap coordinates through the
 * drawer's zoom state, and getCurrentStrokes returns a snapshot of the strokes still in progress.
 */
package com.quavaren.drau.drawer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.drawer.effects.EffectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Input handler for multitouch support (including used in mirror mode) 
 * 
 */
public class DrawerInputListener extends InputListener {

    private final String TAG = "Drawer";

    private final List<StrokeListener> mListeners = new ArrayList<StrokeListener>();

    /**
     * Keys are pointer IDs for real strokes and negative IDs for mirror strokes, so mirror strokes
     * sort first in the TreeMap.
     */
    private final Map<Integer, Stroke> mStrokesByPointer = Collections
            .synchronizedMap(new TreeMap<Integer, Stroke>());

    private final Environment mEnvironment;

    private final Drawer mDrawer;

    /**
     * Captured at each touch down while mirroring, so every point of a mirrored stroke is
     * reflected against the same size.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    public enum MirrorOrientation {
        VERTICAL, HORIZONTAL
    }

    private MirrorOrientation mDirection = MirrorOrientation.VERTICAL;

    public DrawerInputListener(Environment env, Drawer drawer) {
        super(env, drawer);
        mEnvironment = env;
        mDrawer = drawer;
    }

    public void setMirrorOrientation(MirrorOrientation dir) {
        mDirection = dir;
    }

    public MirrorOrientation getMirrorOrientation() {
        return mDirection;
    }

    /**
     * Converts the original pointer ID to the ID used for its mirrored stroke.
     */
    private int mirrorInputPointerId(int origPid) {
        // Maps pointer 0 to -1 and pointer 3 to -4, so a mirror key never collides with a
        // non-negative pointer ID and can be rebuilt from the original.
        return - origPid - 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        // The action index is only asked for when several pointers are down; with one pointer,
        // index 0 is the pointer that acted.
        final int ptrIndex = (pointerCount > 1) ? event.getActionIndex() : 0;
        int pid = event.getPointerId(ptrIndex);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            // Mirroring is decided per stroke at touch down, so changing the effect in mid-stroke
            // does not add or remove a mirror stroke.
            if (mDrawer.getEffectManager().getEffect() == EffectManager.Effect.MIRROR) {
                // Store surface size
                mSurfaceWidth = mDrawer.getSurfaceWidth();
                mSurfaceHeight = mDrawer.getSurfaceHeight();

                // Mirror stroke
                mStrokesByPointer.put(mirrorInputPointerId(pid), mEnvironment.buildStroke());
            }

            // Put the stroke for this pointer
            mStrokesByPointer.put(pid, mEnvironment.buildStroke());

            // handle action_down and pointer_down
            int x = (int) event.getX(ptrIndex);
            int y = (int) event.getY(ptrIndex);
            float pressure = event.getPressure(ptrIndex);

            // Both strokes are already in the map here, so this first point also lands in the
            // mirror stroke.
            addPoint(pid, x, y, pressure);

            callStrokeStarted();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            // handle action_up and pointer_up
            Stroke stroke = mStrokesByPointer.get(pid);

            if (stroke != null) {
                dispatchStroke(stroke);
            }
            synchronized (mStrokesByPointer) {
                mStrokesByPointer.remove(pid);
            }

            // Take care of the mirror stroke
            if (mStrokesByPointer.containsKey(mirrorInputPointerId(pid))) {
                dispatchStroke(mStrokesByPointer.get(mirrorInputPointerId(pid)));
                synchronized (mStrokesByPointer) {
                    mStrokesByPointer.remove(mirrorInputPointerId(pid));
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // handle action_move
            for (int p = 0; p < pointerCount; p++) {
                int ptrid = event.getPointerId(p);
                x = (int) event.getX(p);
                y = (int) event.getY(p);
                pressure = event.getPressure(p);
                addPoint(ptrid, x, y, pressure);
            }
            break;
        }

        return true;
    }

    /**
     * Adds point to current stroke being drawn.
     */
    private void addPoint(int ptrid, int x, int y, float pressure) {
        final int movedX = mDrawer.getZoomState().translateInputToBitmapCoordX(x);
        final int movedY = mDrawer.getZoomState().translateInputToBitmapCoordY(y);

        final Stroke stroke = mStrokesByPointer.get(ptrid);
        // A pointer with no stored stroke, meaning no down event was seen for it, has its point
        // logged and dropped.
        if (stroke == null) {
            Log.w(TAG, "invalid pointer ID: device didn't send ACTION_DOWN");
        } else {
            stroke.addPoint(movedX, movedY, pressure);
            if (mStrokesByPointer.containsKey(mirrorInputPointerId(ptrid))) {
                final int width = mSurfaceWidth;
                final int height = mSurfaceHeight;

                // Only the mirrored axis changes, and the other axis keeps the translated value.
                // With a vertical mirror, width 1080 and raw x 300, the mirror x is 1080 - 300 =
                // 780 before translation. A raw x beyond the width yields x - width.
                int mirroredx = movedX;
                int mirroredy = movedY;

                // the mirrored coordinate is computed from the raw input
                // coordinate and then translated to bitmap coordinates
                switch (getMirrorOrientation()) {
                case VERTICAL:
                    mirroredx = Math.max(width, x) - Math.min(width, x);
                    mirroredx = mDrawer.getZoomState().translateInputToBitmapCoordX(mirroredx);
                    break;
                case HORIZONTAL:
                    mirroredy = Math.max(height, y) - Math.min(height, y);
                    mirroredy = mDrawer.getZoomState().translateInputToBitmapCoordY(mirroredy);
                    break;
                }

                final Stroke mirrorStroke = mStrokesByPointer.get(mirrorInputPointerId(ptrid));
                mirrorStroke.addPoint(mirroredx, mirroredy, pressure);
            }
        }
    }

    private void callStrokeStarted() {
        for (StrokeListener l : mListeners) {
            l.strokeStarted();
        }
    }

    private void dispatchStroke(Stroke stroke) {
        for (StrokeListener l : mListeners) {
            l.newStrokeReady(stroke);
        }
    }

    /**
     * Listeners go into a plain list and are notified in the order they were registered, and one
     * added twice is notified twice.
     */
    public void registerStrokeListener(StrokeListener sl) {
        mListeners.add(sl);
    }

    @Override
    public List<Stroke> getCurrentStrokes() {
        // Copies under the map's own lock, so a caller on another thread can iterate while touch
        // events change the map.
        synchronized (mStrokesByPointer) {
            return new ArrayList<Stroke>(mStrokesByPointer.values());
        }
    }

}
