/*
 * Sketch brush that, after each point, compares the new last point with up to thirty earlier
 * points and, at random, adds short connecting segments through addPath, joining nearer points
 * more often. Sizes are halved, and a cached, slightly transparent secondary paint a third of that
 * width is built on demand.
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
public class SketchBrush extends MultiPathBrush {

    // Parameters
    private static final int EFFECT_RADIUS = 60 * 60;
    private static final int POINT_START_OFFSET = 30;

    private Paint mSecondaryPaint = null;

    public SketchBrush(Environment environment) {
        super(environment);
        setFiltering(false);
    }

    public static int getDrawable() {
        return R.drawable.brush_sketch;
    }

    public static int getDescription() {
        return R.string.brush_sketch;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.SKETCH;
    }

    /**
     * Truncated division, so base size 5 gives 2; the secondary stroke width is also taken from
     * this halved value.
     */
    @Override
    public int getSize() {
        // Half the base-size
        return (int) (super.getSize() / 2.0f);
    }

    @Override
    public Paint getSecondaryPaint() {
        if (mSecondaryPaint == null) {
            mSecondaryPaint = new Paint(super.getPaint());
            mSecondaryPaint.setStrokeWidth(getSize() / 3.0f);
            // Mildly transparent
            mSecondaryPaint.setAlpha((int) (getAlpha() * 0.9));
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

        // Create extra strokes away from central point (x, y)
        super.addPoint(x, y, pressure);

        // Create secondary paths around the main point
        List<Point> points = (List<Point>) getPoints();
        int lastIndex = points.size() - 1;

        // Only the thirty points before the last are examined; with an empty list lastIndex is -1
        // and the loop does not run.
        int startPoint = lastIndex - POINT_START_OFFSET;

        // Handle negative correctly
        if (!(startPoint > 0)) {
            startPoint = 0;
        }

        for (int index = startPoint; index < lastIndex; index++) {
            int dx = (points.get(index).x - points.get(lastIndex).x);
            int dy = (points.get(index).y - points.get(lastIndex).y);
            int d = dx * dx + dy * dy;
            // d is the squared distance and EFFECT_RADIUS is 60 squared. The chance is 1 - d/7200,
            // which reaches zero near 85 pixels, before the 120-pixel cut-off; 30 pixels gives d =
            // 900 and a 0.875 chance.
            if (d < EFFECT_RADIUS * 4.0 && Math.random() > d / (EFFECT_RADIUS * 2.0)) {
                // The segment covers the middle 40% of the line between both points: last at (0,0)
                // and earlier at (10,0) give a line from (3,0) to (7,0).
                BrushPath path = new BrushPath();
                // Centered path
                path.moveTo((float) (points.get(lastIndex).x + dx * 0.3),
                        (float) (points.get(lastIndex).y + dy * 0.3));

                path.lineTo((float) (points.get(index).x - dx * 0.3),
                        (float) (points.get(index).y - dy * 0.3));
                path.close();

                addPath(path);
            }
        }
    }
}
