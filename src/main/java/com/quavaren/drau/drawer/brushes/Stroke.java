package com.quavaren.drau.drawer.brushes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base brush. It holds color, size, alpha, the filter flag and the recorded points, and caches one
 * Paint built from them.
 */
public abstract class Stroke {

    private static final String TAG = "Stroke";

    private static final float STROKE_MITER = 20.0f;

    private final Environment mEnvironment;

    // Parameters
    private int mColor;
    private int mSize;
    private int mAlpha;

    // Filtering
    private boolean mEnableFiltering = true;

    // Points of the stroke
    private final List<Point> mPoints = new ArrayList<Point>();

    // Cached paint
    private Paint mPaint = null;

    public Stroke(Environment environment) {
        mEnvironment = environment;
        mColor = Color.BLACK;
        mSize = 1;
        mAlpha = 255;
    }

    /**
     * @return the resource ID for the drawable for this brush
     */
    public static int getDrawable() {
        // This is static, so subclasses hide it rather than override it; their version runs only
        // when called through their own class.
        Log.e(TAG, "This function must be overridden by child classes!");
        return R.drawable.brush_plain;
    }

    /**
     * @return the resource ID for the descriptor for this brush
     */
    public static int getDescription() {
        Log.e(TAG, "This function must be overridden by child classes!");
        return R.string.brush_unknown;
    }

    /**
     * Adds a new point to the brush with a new event
     * 
     * @param x The point's x coordinate
     * @param y The point's y coordinate
     * @param pressure The input pressure
     */
    public void addPoint(int x, int y, float pressure) {
        // Stored points keep the pressure, and getPoints returns them.
        mPoints.add(new Point(x, y, pressure));
    }

    /**
     * @return Collection of all the points in the stroke
     */
    public Collection<Point> getPoints() {
        synchronized (mPoints) {
            // Returns a copy, so callers can cast it to List and index it without seeing later
            // additions.
            return new ArrayList<Point>(mPoints);
        }
    }

    /**
     * Sets the color to use for drawing the brush
     * 
     * @param color The color to set
     */
    public void setColor(int color) {
        mColor = color;
        // Drops the cached paint so that the next getPaint uses the new color.
        invalidatePaint();
    }

    /**
     * @return The color this brush is using
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Sets the size to use for drawing the brush
     * 
     * @param size The size to set
     */
    public void setSize(int size) {
        mSize = size;
        // Subclasses that scale or clamp the size do it in getSize or setSize, and the rebuilt
        // paint picks that up.
        invalidatePaint();
    }

    /**
     * @return The size the brush has
     */
    public int getSize() {
        return mSize;
    }

    /**
     * @return The alpha of the brush
     */
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * Sets the alpha to use for drawing the brush
     * 
     * @param alpha The alpha to set
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        // Drops the cached paint so that the next getPaint uses the new alpha.
        invalidatePaint();
    }

    /**
     * Draws the stroke onto the given canvas
     * 
     * @param canvas The canvas to draw on
     */
    public abstract void repaint(final Canvas canvas);

    /**
     * Performs intermediate drawing operations, meaning that some points may
     * not be drawn
     * 
     * @param canvas The canvas to draw on
     */
    public void intermediateDraw(Canvas canvas) {
        // No default implementation
    }

    /**
     * Draws any current points to the given canvas
     * 
     * @param canvas Canvas to draw on
     */
    public abstract void drawCurrent(Canvas canvas);

    /**
     * Destroys the brush
     */
    public void destroy() {
        // No default implementation
    }

    /**
     * @return a Paint object configured with the brush settings
     */
    synchronized protected Paint getPaint() {
        // Built lazily and reused. The width comes from getSize(), so subclass overrides of
        // getSize set it.
        if (mPaint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeMiter(STROKE_MITER);
            paint.setDither(false);
            paint.setStrokeWidth(getSize());
            paint.setColor(getColor());
            paint.setAlpha(getAlpha());
            mPaint = paint;
        }
        return mPaint;
    }

    /**
     * Sets the Paint to null, so that the next call to getPaint() reinitializes
     * it with the current configuration
     */
    synchronized public void invalidatePaint() {
        // Subclasses with their own cached paint override this, call super and clear theirs, so
        // both caches rebuild together.
        mPaint = null;
    }

    /**
     * Returns the type of the brush
     */
    abstract public BrushFactory.TYPE getType();

    protected Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * PathBrush.addPoint reads this on every point, so a change takes effect in the middle of a
     * stroke.
     */
    public void setFiltering(boolean enable) {
        mEnableFiltering = enable;
    }

    public boolean isFilteringEnabled() {
        return mEnableFiltering;
    }
}
