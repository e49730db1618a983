/*
 * Path brush with a watercolor look: setSize raises sizes below 4 to 4, and getPaint reconfigures
 * the PathBrush paint once with a stroke width and blur radius both equal to half the size.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

/**
 * Implements a brush which has water color like qualities
 * 
 */
public class WaterColorBrush extends PathBrush {

    private Paint mPaint = null;

    public WaterColorBrush(Environment environment) {
        super(environment);
    }

    public static int getDrawable() {
        return R.drawable.brush_watercolor;
    }

    public static int getDescription() {
        return R.string.brush_watercolor;
    }

    @Override
    protected Paint getPaint() {
        if (mPaint == null) {
            // Water color brush style
            mPaint = super.getPaint();
            float radius = getSize() / 2f;
            // The 2.1 floor covers size 4, whose half is 2, and the starting size of 1 that Stroke
            // sets without going through setSize; both get 2.1.
            if (radius < 2.1) {
                radius = 2.1f;
            }
            mPaint.setStrokeWidth(radius);
            mPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        return mPaint;
    }

    @Override
    public void setSize(int size) {
        super.setSize(size < 4 ? 4 : size);
    }

    @Override
    public void invalidatePaint() {
        super.invalidatePaint();
        mPaint = null;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.WATERCOLOR;
    }

}
