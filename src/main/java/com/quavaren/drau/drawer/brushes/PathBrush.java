package com.quavaren.drau.drawer.brushes;

import Jama.Matrix;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;
import com.quavaren.drau.utils.KalmanFilter;

import java.util.List;

/**
 * Provides a brush implementation that draws paths
 */
public abstract class PathBrush extends Stroke {

    /**
     * Thresholds for pointCanBeIgnored: a short move is dropped if it is under DISTANCE_TOL pixels
     * or if its slope differs from the previous segment's by less than SLOPE_COEF_TOL.
     */
    private static final float DISTANCE_TOL = 5.0f;
    private static final float SLOPE_COEF_TOL = 0.8f;
    
    private static final float KALMAN_TOLERANCE = 3.0f;
    private static final int PATH_SMOOTHING = 25;

    // Kalman filter used for point interpolation
    private static KalmanFilter sKalmanFilter = null;

    // If the brush uses path smoothing
    private boolean mSmoothing = true;

    // Currently active path
    private final BrushPath mPath = new BrushPath();

    // Local version of paint
    private Paint mPaint = null;

    // Local correction matrix
    private Matrix mCorrectMatrix = new Matrix(2, 1);

    /**
     * @param environment Interface for the drawing environment
     */
    public PathBrush(Environment environment) {
        super(environment);
    }

    /**
     * Adds or extends the path by (x, y)
     * 
     * @param x X-axis coordinate
     * @param y Y-axis coordinate
     * @param pressure Point pressure
     */
    @Override
    public void addPoint(int x, int y, float pressure) {

        // Improve the point if necessary
        if (isFilteringEnabled()) {
            // A null result means the point was dropped; returning here keeps it out of both the
            // path and the stored point list.
            int[] newPoints = improvePoint(x, y);
            if (newPoints == null) {
               return;
            }   
            x = newPoints[0];
            y = newPoints[1];
        }
        
        // Move or lineto
        if (mPath.isEmpty()) {
            // The first point also gets a one-pixel diagonal segment, so the path has length even
            // when the stroke is a single tap.
            mPath.moveTo(x, y);
            mPath.lineTo(x + 1, y + 1);
        }
        mPath.lineTo(x, y);
        // Stored points are the filtered coordinates, and later filtering compares new points
        // against them.
        super.addPoint(x, y, pressure);
    }

    /**
     * Filters out useless points
     */
    private int[] improvePoint(int x, int y) {

        // Ignore useless points
        if (pointCanBeIgnored(x, y)) {
            return null;
        } else {
            return new int[] {x, y};
        }
    }

    /**
     * Discover if this point can be ignored or not
     * 
     * @param newX The new x-coordinate
     * @param newY The new y-coordinate
     * @return If this point can be ignored
     */
    private boolean pointCanBeIgnored(int newX, int newY) {
        // The slope test needs the last two stored points, so the first two points are always
        // kept.
        int pointsNum = getPoints().size();
        boolean ignore = false;
        
        if (pointsNum < 2) {
            ignore = false;
        } else {
            Point p1 = ((List<Point>) getPoints()).get(pointsNum - 2);
            Point p2 = ((List<Point>) getPoints()).get(pointsNum - 1);
            Point p3 = new Point(newX, newY);
            
            double distance = Point.distance(p3, p2);
            double slopeCoef1 = Point.slopeCoefficient(p1, p2);
            double slopeCoef2 = Point.slopeCoefficient(p2, p3);
            double slopeCoefDiff = Math.abs(slopeCoef1 - slopeCoef2);
            // Long jumps are always kept; with size 20, any point more than 10 px from the last
            // one stays.
            if (distance > 0.5 * getSize()) {
                ignore = false;
            } else {
                // A point 3 px away is dropped whatever its direction; a point between 5 px and
                // half the size is dropped only if its slope barely changes.
                if (distance < DISTANCE_TOL || slopeCoefDiff < SLOPE_COEF_TOL) {
                    ignore = true;
                } else {
                    ignore = false;
                }
            }
        }

        return ignore;
    }

    /**
     * Builds the Kalman Filter for interpolation
     * 
     * @param initX Initial x position
     * @param initY Initial y position
     * @return The KF
     */
    private static KalmanFilter buildKF(double initX, double initY) {
        // Initialize the KF
        KalmanFilter kf =
                KalmanFilter.buildKF(0.1, Math.pow(10, 2) / 2, Math.pow(3, 2));
        kf.setX(new Matrix(new double[][] {{initX}, {0}, {initY}, {0}}));
        return kf;
    }

    /**
     * Correct the points using a KF using previous events
     * 
     * @param x X position
     * @param y Y position
     * @return Corrected points
     */
    private double[] correctPoints(int x, int y) {
        sKalmanFilter.predict();
        mCorrectMatrix.set(0, 0, x);
        mCorrectMatrix.set(1, 0, y);
        sKalmanFilter.correct(mCorrectMatrix);
        return new double[] {sKalmanFilter.getX().get(0, 0), sKalmanFilter.getX().get(1, 0)};
    }

    /**
     * @return The Path of the brush
     */
    protected BrushPath getPath() {
        return mPath;
    }

    /**
     * Redraw the path on the canvas
     * 
     * @param canvas The canvas to draw on
     */
    @Override
    public void repaint(Canvas canvas) {
        drawCurrent(canvas);
    }

    /**
     * Draws the current path on the canvas
     * 
     * @param canvas the canvas to draw on
     */
    @Override
    public void drawCurrent(Canvas canvas) {
        canvas.drawPath(getPath().getPath(), getPaint());
    }

    /**
     * @return the Paint that the brush uses with the current parameters
     */
    @Override
    protected Paint getPaint() {
        // Built once and cached until invalidatePaint, so the corner radius follows the size at
        // build time; size 4 gives a radius of 100.
        if (null == mPaint) {
            mPaint = super.getPaint();
            if (mSmoothing) {
                // Smoothing
                PathEffect cornerEffect = new CornerPathEffect(getSize() * PATH_SMOOTHING);
                mPaint.setPathEffect(cornerEffect);
            }
        }
        return mPaint;
    }

    @Override
    public void invalidatePaint() {
        super.invalidatePaint();
        // Clears this cache as well as the parent's, so the next getPaint rebuilds with the
        // current size and color.
        mPaint = null;
    }

    /**
     * Read only when the paint is next built, so call it before the first draw or invalidate the
     * paint afterwards.
     */
    protected void setSmoothing(boolean enable) {
        mSmoothing = enable;
    }
}
