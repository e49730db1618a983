/*
 * Sketch brush that, after each added point, builds a closed cubic curve from the last four
 * recorded points and passes it to addPath. It also supplies its own cached secondary paint, a
 * thinner stroke-only copy of the base paint, which invalidateSecondaryPaint drops so that it is
 * rebuilt.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.List;

/**
 * Implements a multi path sketch style brush
 * 
 */
public class Sketch2Brush extends MultiPathBrush {

    private Paint mSecondaryPaint = null;

    public Sketch2Brush(Environment environment) {
        super(environment);
        setFiltering(false);
        setPaintMain(false);
        setSmoothing(false);
    }

    public static int getDrawable() {
        return R.drawable.brush_sketch2;
    }

    public static int getDescription() {
        return R.string.brush_sketch2;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.SKETCH2;
    }

    @Override
    public Paint getSecondaryPaint() {
        if (mSecondaryPaint == null) {
            // Width is two fifths of the size, so size 10 gives 4; since size is an int, the
            // 3-pixel fallback applies only for sizes of zero or below.
            float minSize = getSize() / 2.5f;
            if (minSize <= 0.1) {
                minSize = 3f;
            }
            mSecondaryPaint = new Paint(super.getPaint());
            mSecondaryPaint.setStrokeWidth(minSize);
            mSecondaryPaint.setStyle(Paint.Style.STROKE);
        }
        return mSecondaryPaint;
    }

    @Override
    public void invalidateSecondaryPaint() {
        super.invalidateSecondaryPaint();
        mSecondaryPaint = null;
    }

    @Override
    public void addPoint(int x, int y, float pressure) {
        super.addPoint(x, y, pressure);
        List<Point> points = (List<Point>) getPoints();
        int pointCount = points.size();

        // Fewer than four points cannot form a curve, so nothing is added then. With five points,
        // indices 1 to 4 are used: index 1 starts the curve, 2 and 3 are control points, 4 is the
        // end, and close draws a line back to index 1.
        if (pointCount >= 4) {
            Point p4 = points.get(pointCount - 4);
            Point p3 = points.get(pointCount - 3);
            Point p2 = points.get(pointCount - 2);
            Point p1 = points.get(pointCount - 1);

            BrushPath path = new BrushPath();
            path.moveTo(p4.x, p4.y);
            path.cubicTo(p3.x, p3.y, p2.x, p2.y, p1.x, p1.y);
            path.setLastPoint(p1.x, p1.y);
            path.lineTo(p1.x, p1.y);
            path.close();

            addPath(path);
        }
    }
}
