/*
 * Path brush with a glow: its paint adds a solid blur mask around the stroke with a radius of half
 * the size, and setSize raises sizes under 4 to 4. The paint is cached until invalidatePaint
 * clears it.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

public class NeonBrush extends PathBrush {
	private Paint mPaint = null;
	
	public NeonBrush(Environment environment) {
		super(environment);
	}
	
	public static int getDrawable() {
		return R.drawable.brush_neon;
	}

	public static int getDescription() {
		return R.string.brush_neon;
	}
	
	@Override
	protected Paint getPaint() {
		if (mPaint == null) {
			mPaint = super.getPaint();

			float radius = getSize() / 2.0f;
			// E.g. size 4 gives 2.0, raised to 2.1; size 10 gives 5.
			if (radius < 2.1) {
				radius = 2.1f;
			}
			
			mPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
		}
		
		return mPaint;
	}
	
	@Override
	public void setSize(int size) {
		if (size < 4) {
			size = 4;
		}
		super.setSize(size);
	}
	
	@Override
	public void invalidatePaint() {
		super.invalidatePaint();
		
		mPaint = null;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.NEON;
	}
}
