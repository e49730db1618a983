/*
 * Multi-path brush that draws eight parallel strokes for each new input segment. After each added
 * point it copies the segment from the previous to the current point eight times, each copy
 * shifted by the same amount on both axes, and passes every copy to addPath; they are drawn with a
 * cached stroke-only secondary paint.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.List;

/**
 * Implements the "Striped" brush, which contains multiple strokes around a
 * center point
 * 
 */
public class StripedBrush extends MultiPathBrush {

    private static final int STRIPE_COUNT = 8;

    private Paint mSecondaryPaint = null;

    public StripedBrush(Environment environment) {
        super(environment);
        setFiltering(true);
        setPaintMain(false);
        setSmoothing(false);
    }

    public static int getDrawable() {
        return R.drawable.brush_striped;
    }

    public static int getDescription() {
        return R.string.brush_striped;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.STRIPED;
    }

    @Override
    public int getSize() {
        // A third of the base size, truncated, with a floor of 3: base 30 gives 10, base 6 gives
        // 3.
        int size = (int) (super.getSize() / 3.0f);
        // At least 3
        if (size < 3) {
            return 3;
        } else {
            return size;
        }
    }

    @Override
    public void intermediateDraw(Canvas canvas) {
        super.intermediateDraw(canvas);
    }

    @Override
    public Paint getSecondaryPaint() {
        if (mSecondaryPaint == null) {
            mSecondaryPaint = new Paint(super.getPaint());
            mSecondaryPaint.setStyle(Paint.Style.STROKE);

            // Uses the reduced size from getSize, not the base size.
            mSecondaryPaint.setStrokeWidth(getSize());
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

        final List<Point> points = (List<Point>) getPoints();
        // The first point has no previous point, so stripes start with the second.
        if (points.size() >= 2) {
            final int pointCount = points.size();
                    Point lastPoint = points.get(pointCount - 2);
                    Point currPoint = points.get(pointCount - 1);

            final int brushSize = getSize();
            final float range = (brushSize * 2) / (float) STRIPE_COUNT;

                    int px;
                    int py;
                    int nx;
                    int ny;
            float c = -(brushSize * 4);
            for (int i = 0; i < STRIPE_COUNT; i++) {
                // Offset i is i times size plus the truncated c, where c starts at -4 times size
                // and grows by size/4 each pass. For size 4 the offsets are -16, -11, -6, -1, 4,
                // 9, 14, 19.
                final int offset = i * brushSize + (int) c;
                        px = lastPoint.x + offset;
                        py = lastPoint.y + offset;

                        nx = currPoint.x + offset;
                        ny = currPoint.y + offset;

                        final BrushPath p = new BrushPath();
                        p.moveTo(nx, ny);
                        p.lineTo(px, py);
                        // close draws back to the start, so each path is a single closed line.
                        p.close();

                addPath(p);
                c += range;
                    }
                }
    }

}
