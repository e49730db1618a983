/*
 * Multi-path brush that, after each point, joins the newest point by straight lines to several
 * preceding points, forming a web of strands. The number of strands grows with the logarithm of
 * the size, and a cached, more transparent secondary paint is built on demand and dropped by
 * invalidateSecondaryPaint.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.List;

/**
 * Implements a webby style brush, which draws lines from the current point to
 * the recent points within a trail similar to a spiders webbing
 * 
 */
public class WebbyBrush extends MultiPathBrush {

    private static final int WEBBINESS = 3;

    private Paint mSecondaryPaint = null;

    public WebbyBrush(Environment environment) {
        super(environment);
        setFiltering(false);
        setSmoothing(false);
    }

    public static int getDrawable() {
        return R.drawable.brush_webby;
    }

    public static int getDescription() {
        return R.string.brush_webby;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.WEBBY;
    }

    @Override
    public Paint getSecondaryPaint() {
        if (mSecondaryPaint == null) {
            // Width is size / 2.5, with 3 as fallback only for sizes at or below zero; alpha is
            // 80% of the brush alpha, so 255 becomes 204.
            float minSize = getSize() / 2.5f;
            if (minSize <= 0.1) {
                minSize = 3f;
            }
            mSecondaryPaint = new Paint(super.getPaint());
            mSecondaryPaint.setStrokeWidth(minSize);
            // Slightly transparent
            mSecondaryPaint.setAlpha((int) (getAlpha() * 0.8));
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
        final int lastIndex = points.size() - 1;
        final Point lastPoint = points.get(lastIndex);
        Point trailPoint;
        // We need extra points depending on the size of the point
        int webbiness = (int) Math.floor(WEBBINESS * Math.log(getSize() + Math.E));

        for (int webcount = webbiness; webcount > 0; webcount--) {
            // Create a new path to this far off point
            if (lastIndex - webcount >= 0) {
                trailPoint = points.get(lastIndex - webcount);
                BrushPath path = new BrushPath();
                path.moveTo(trailPoint.x, trailPoint.y);
                path.lineTo(lastPoint.x, lastPoint.y);
                path.close();
                addPath(path);
            }
        }
    }

}
