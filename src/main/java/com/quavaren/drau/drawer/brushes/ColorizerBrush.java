/*
 * Color-filter brush over a copy of the canvas: adjustColor stores an intensity, rebuilds the
 * filter and invalidates the paint so the next getPaint applies it through setPaint; before any
 * adjustColor the filter is null.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.utils.Colors;

public class ColorizerBrush extends CopiedCanvasBrush {
	private int mIntensity;
	
	private ColorFilter mColorFilter = null;
	
	public ColorizerBrush(Environment environment) {
		super(environment);
	}

	@Override
	public Paint setPaint(Paint p) {
		p.setColorFilter(mColorFilter);
		return p;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.COLORIZER;
	}
	
	public void adjustColor(final int intensity) {
		mIntensity = intensity;
		updateColorFilter();
	}
	
	private void updateColorFilter() {
		// Maps intensity 0–100 to 0–360; e.g. 25 becomes 90.
		mColorFilter = Colors.adjustColorFilter((int)(mIntensity / 100f * 360));
		invalidatePaint();
	}
}
