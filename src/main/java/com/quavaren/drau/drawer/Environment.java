package com.quavaren.drau.drawer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import com.quavaren.drau.Config;
import com.quavaren.drau.drawer.brushes.BitmapBrush;
import com.quavaren.drau.drawer.brushes.BrushFactory;
import com.quavaren.drau.drawer.brushes.BrushFactory.TYPE;
import com.quavaren.drau.drawer.brushes.CombinedBrush;
import com.quavaren.drau.drawer.brushes.Stroke;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Global object to be shared between Drawer and DrawerInputListener.
 * 
 */
public final class Environment {
    private static final String TAG = "Environment";

    private Drawer mDrawer;

    private State mState = new State();

    /**
     * List of drawable strokes.
     * 
     * The first element of this list is mCombinedBrush.
     */
    private final LinkedList<Stroke> mStrokeList = new LinkedList<Stroke>();

    /** List of strokes to be redone by undo-redo system. */
    private final List<Stroke> mRedoList = new LinkedList<Stroke>();

    /**
     * Brush for combining and drawing stale strokes that are already in the
     * bitmap.
     * 
     * This always remains the first element of mStrokeList.
     */
    private CombinedBrush mCombinedBrush;

    private Uri mLastSaveUri = null;

    /** Specifies a read-only environment. */
    private final boolean mReadOnly;

    public Environment(SurfaceView surfaceView, boolean readOnly, int surfaceWidth, int surfaceHeight) {
        mReadOnly = readOnly;
        // reset runs before any Drawer exists. reinit with no bitmap never touches mDrawer, so a
        // null mDrawer is fine here.
        reset();
        if (surfaceView != null) {
            setSurface(surfaceView, surfaceWidth, surfaceHeight);
        }
    }

    public Environment(SurfaceView surfaceView, boolean readOnly) {
        this(surfaceView, readOnly, 0, 0);
    }

    /**
     * Sets the SurfaceView, restarting the existing Drawer or creating a new
     * one.
     */
    public void setSurface(SurfaceView view) {
        setSurface(view, 0, 0);
    }

    public void setSurface(SurfaceView view, int surfaceWidth, int surfaceHeight) {
        if (mDrawer != null) {
            // An existing Drawer is reused, and the size arguments are ignored on this path.
            mDrawer.restartSurface(view);
        } else {
            mDrawer = new Drawer(this, view, surfaceWidth, surfaceHeight, mReadOnly);
        }
    }

    public Drawer getDrawer() {
        return mDrawer;
    }

    /**
     * Terminate Drawer, and start a new brand new Environment for a new
     * SurfaceView.
     */
    public void startNewEnvironment(SurfaceView view, int surfaceWidth, int surfaceHeight, int color) {
        startNewEnvironment(view, surfaceWidth, surfaceHeight, color, null);
    }

    public void startNewEnvironment(SurfaceView view, int surfaceWidth, int surfaceHeight, int color, Bitmap bitmap) {
        setBackgroundColor(color);
        // The old Drawer is stopped before it is replaced. reinit comes after, because a
        // background bitmap needs the new Drawer.
        mDrawer.pause();
        mDrawer.stop();
        mDrawer = new Drawer(this, view, surfaceWidth, surfaceHeight, mReadOnly);
        reinit(bitmap, surfaceWidth, surfaceHeight);
        mDrawer.forceStartSurface();
    }

    /**
     * Reset environment to a default state.
     */
    public void reset() {
        mState.mCurrentColor = Color.BLACK;
        mState.mCurrentSize = Config.DEFAULT_BRUSH_SIZE;
        mState.mCurrentBrush = Config.DEFAULT_BRUSH;
        mState.mCurrentAlpha = Config.DEFAULT_ALPHA;
        mState.mCurrentBackground = Color.WHITE;
        reinit();
    }

    /**
     * Reset environment to be ready for a new drawing, destroying all
     * strokes.
     */
    public void reinit() {
        reinit(null, 0, 0);
    }

    /**
     * Resets the strokes and the undo-redo queue,
     * and optionally sets background bitmap.
     */
    public void reinit(Bitmap bgBitmap, int width, int height) {
        // Both lists are destroyed before they are cleared, so no stroke keeps its resources.
        for (final Stroke s : mStrokeList) {
            s.destroy();
        }
        mStrokeList.clear();

        for (Stroke s : mRedoList) {
            s.destroy();
        }
        mRedoList.clear();

        mCombinedBrush = new CombinedBrush(this);
        // Restores the invariant that mCombinedBrush is at index 0.
        mStrokeList.add(mCombinedBrush);

        mLastSaveUri = null;

        if (bgBitmap != null) {
            // Requires mDrawer to be non-null whenever a bitmap is given.
            mDrawer.initBitmap(width, height, true);
            BitmapBrush stroke = new BitmapBrush(this);
            stroke.setBitmap(bgBitmap);
            addStroke(stroke, true);
            // Folds the background straight into the combined brush, so undo can never remove it.
            combineBrushes(1);
            mDrawer.invalidate();
        }
    }

    public State getState() {
        return mState;
    }

    public void loadState(State state) {
        mState = state;
    }

    /**
     * Builds a stroke with current brush information (color, size, brush type).
     */
    public Stroke buildStroke() {
        return buildStroke(mState.mCurrentBrush);
    }

    /**
     * Builds a stroke with current brush information (color, size) but specified
     * brush type.
     */
    public Stroke buildStroke(TYPE brush) {
        Stroke stroke = BrushFactory.getBrush(this, brush);
        // Erasers paint with the background colour; setBackgroundColor refreshes their paint.
        if (brush == TYPE.ERASER) {
            stroke.setColor(mState.mCurrentBackground);
        } else {
            stroke.setColor(mState.mCurrentColor);
        }
        stroke.setSize(mState.mCurrentSize);
        stroke.setAlpha(mState.mCurrentAlpha);
        return stroke;
    }

    /**
     * Whether the stroke list is empty.
     */
    public boolean isEmpty() {
        synchronized (mStrokeList) {
            // Empty means only the combined brush is left, and it holds nothing.
            return mStrokeList.size() == 1 && mCombinedBrush.isEmpty();
        }
    }

    public TYPE getBrush() {
        return mState.mCurrentBrush;
    }

    public int getStrokesCount() {
        // Excludes the combined brush at index 0.
        return mStrokeList.size() - 1;
    }

    public void setBrush(TYPE brush) {
        mState.mCurrentBrush = brush;
    }

    /**
     * Convenience method without any parameter.
     * @see addStroke(Stroke, boolean)
     */
    public boolean addStroke(Stroke stroke) {
        return addStroke(stroke, false);
    }

    /**
     * Adds a stroke to this Environment.
     * If alwaysAdd is false and the stroke is out of bounds the stroke won't be added.
     */
    public boolean addStroke(Stroke stroke, boolean alwaysAdd) {
        boolean added = false;

        boolean inside = false;
        // Bounds are inclusive. One point inside is enough to keep the stroke; a stroke with no
        // points is rejected.
        if (!alwaysAdd) {
            // See if stroke goes outside the bitmap area
            // and determine if it shouldn't be added.
            for (final Point p : stroke.getPoints()) {
                final boolean xIsIn = p.x >= 0 && p.x <= this.getDrawer().getBitmapWidth();
                final boolean yIsIn = p.y >= 0 && p.y <= this.getDrawer().getBitmapHeight();
                if (xIsIn && yIsIn) {
                    inside = true;
                    break;
                }
            }
        } else {
            inside = true;
        }

        if (inside) {
            // Stroke is in state
            mStrokeList.addLast(stroke);

            // Clear stroke redo list
            for (Stroke s : mRedoList) {
                s.destroy();
            }
            mRedoList.clear();

            // Combine brush
            combineBrushes();

            added = true;
        }

        return added;
    }

    public final List<Stroke> getStrokes() {
        return mStrokeList;
    }

    private void combineBrushes() {
        // After each add, at most 9 loose strokes stay undoable; the oldest one folds into the
        // combined brush.
        combineBrushes(Config.BRUSH_MAX_LIST_SIZE);
    }

    /**
     * Combines a set number of brushes into the combined brush.
     */
    private void combineBrushes(int count) {
        // Folds at most one stroke per call.
        if (getStrokesCount() >= count) {
            // Index 0 is mCombinedBrush so we pick the next Stroke
            Stroke s = mStrokeList.remove(1);
            mCombinedBrush.pushBrush(s);
            // If the stroke is a BitmapBrush, we want to kill the private bitmap
            s.destroy();
        }
    }

    /**
     * Undo a stroke.
     * @return true if a stroke was undoed, false if there are no more strokes to undo.
     */
    public boolean undoStroke() {
        final int size = mStrokeList.size();
        boolean hasUndo;
        // A size of 1 means only the combined brush is left, and it is never undone.
        if (size <= 1) {
            hasUndo = false;
        } else {
            // The stroke is moved, not destroyed, so redo can restore it.
            mRedoList.add(mStrokeList.remove(size - 1));
            hasUndo = true;
        }
        return hasUndo;
    }

    /**
     * Redo a stroke.
     * @return true if a stroke was redoed, false if there are no more strokes to redo.
     */
    public boolean redoStroke() {
        final int size = mRedoList.size();
        boolean hasRedo;
        if (size == 0) {
            hasRedo = false;
        } else {
            // Redo does not combine, so the loose count can exceed 9 until the next addStroke.
            mStrokeList.add(mRedoList.remove(size - 1));
            hasRedo = true;
        }
        return hasRedo;
    }

    /**
     * Stores colors, paths, brushes and all the information to be stored in
     * file.
     */
    public static class State implements Serializable {
        /**
         * Changing this value makes earlier serialized states unreadable.
         */
        private static final long serialVersionUID = 8127673142642166364L;

        public int mCurrentColor;
        public int mCurrentSize;
        public BrushFactory.TYPE mCurrentBrush;
        public int mCurrentAlpha;
        public int mCurrentBackground;

    }

    public int getColor() {
        return mState.mCurrentColor;
    }

    public void setColor(int color) {
        mState.mCurrentColor = color;
    }

    public int getAlpha() {
        return mState.mCurrentAlpha;
    }

    public void setAlpha(int alpha) {
        // Clamped to 0..255.
        if (alpha > 0xff) {
            alpha = 0xff;
        } else if (alpha < 0x00) {
            alpha = 0x00;
        }
        mState.mCurrentAlpha = alpha;
    }

    public void setBrushSize(int size) {
        if (size < 1 || size > 100) {
            Log.e(TAG, "Size not allowed (was " + size + ")");
            // Example: 0 becomes 1 and 150 becomes 100.
            size = size < 1 ? 1 : 100;
        }
        mState.mCurrentSize = size;
    }

    public int getBrushSize() {
        return mState.mCurrentSize;
    }

    public void setBackgroundColor(int color) {
        mState.mCurrentBackground = color;
        // Eraser strokes rebuild their paint to pick up the new background.
        for (final Stroke stroke : getStrokes()) {
            if (stroke.getType() == TYPE.ERASER) {
                stroke.invalidatePaint();
            }
        }
    }

    public int getBackgroundColor() {
        return mState.mCurrentBackground;
    }

    /**
     * Save last URI where file was saved.
     */
    public void setLastSaveUri(Uri uri) {
        mLastSaveUri = uri;
    }

    /**
     * Gets last save file.
     * @return uri or null is not set
     */
    public Uri getLastSaveUri() {
        return mLastSaveUri;
    }
    
}
