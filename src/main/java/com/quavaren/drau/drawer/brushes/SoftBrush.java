/*
 * Path brush with a blurred, soft edge: getPaint reconfigures the PathBrush paint once with a
 * stroke of half the size, a blurred raster layer and an outer blur, and invalidatePaint drops
 * both cached paints.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.LayerRasterizer;
import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

/**
 * Provides a soft rough brush
 * 
 */
public class SoftBrush extends PathBrush {

    private Paint mPaint = null;

    public SoftBrush(Environment environment) {
        super(environment);
    }

    @Override
    public Paint getPaint() {
        if (mPaint == null) {
            // Sizes under 4 count as 4, so radius is at least 2; size 8 gives radius 4 and blurs
            // of about 0.67 and 1.
            float size = getSize() < 4 ? 4 : getSize();
            final float radius = size / 2f;

            final LayerRasterizer lr = new LayerRasterizer();

            mPaint = super.getPaint();
            mPaint.setStrokeWidth(radius);
            mPaint.setMaskFilter(new BlurMaskFilter(radius / 6, BlurMaskFilter.Blur.NORMAL));
            // The layer takes the radius/6 blur as it is at this moment; the mask filter set
            // afterwards applies to the paint itself, not to that layer.
            lr.addLayer(mPaint);
            mPaint.setMaskFilter(null);
            mPaint.setRasterizer(lr);
            mPaint.setMaskFilter(new BlurMaskFilter(radius / 4, BlurMaskFilter.Blur.NORMAL));
        }
        return mPaint;
    }

    @Override
    public void invalidatePaint() {
        super.invalidatePaint();
        mPaint = null;
    }

    public static int getDrawable() {
        return R.drawable.brush_soft;
    }

    public static int getDescription() {
        return R.string.brush_soft;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.SOFT_BRUSH;
    }
}
