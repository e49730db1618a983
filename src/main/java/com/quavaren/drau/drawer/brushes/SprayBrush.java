/*
 * Point brush that turns each input position into a burst of random dots within a circle of half
 * the brush size. The dots go through PointBrush, which keeps only new ones, and are drawn two
 * pixels wide whatever the size.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;
import com.quavaren.drau.utils.Random;

/**
 * Provides a spray paint type brush
 * 
 */
public class SprayBrush extends PointBrush {

    private Paint mPaint = null;

    public SprayBrush(Environment environment) {
        super(environment);
    }

    @Override
    protected Paint getPaint() {
        if (mPaint == null) {
            mPaint = super.getPaint();
            mPaint.setStrokeWidth(2f);
        }
        return mPaint;
    }

    @Override
    public void invalidatePaint() {
        super.invalidatePaint();
        mPaint = null;
    }

    @Override
    public void addPoint(int x, int y, float pressure) {
        Point p;
        int halfSize = (int) (getSize() / 2.0f);

        // halfSize + 1 dots are requested, so size 10 gives 6 dots within radius 5, and size 1
        // still gives one dot at radius 0; duplicates leave fewer stored.
        for (int i = 0; i < halfSize + 1; i++) {
            // Spray a random pattern in a circle
            p = Random.randomPointInCircle(x, y, halfSize);
            super.addPoint(p.x, p.y, pressure);
        }
    }

    public static int getDrawable() {
        return R.drawable.brush_spray;
    }

    public static int getDescription() {
        return R.string.brush_spray;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.SPRAY;
    }

}
