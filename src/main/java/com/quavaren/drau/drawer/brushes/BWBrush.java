/*
 * Black-and-white brush over a copy of the canvas: adjustBW converts its two integer settings and
 * invalidates the paint, so the next getPaint rebuilds it and setPaint installs a fresh filter
 * from Colors.adjustBW.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.utils.Colors;

public class BWBrush extends CopiedCanvasBrush {
	private int mContrast = 0;
	private float mLuminosity = 0;
	
	private ColorFilter mColorFilter = null;
	
	public BWBrush(Environment environment) {
		super(environment);
	}

	@Override
	public Paint setPaint(Paint p) {
		mColorFilter = Colors.adjustBW(mLuminosity, mContrast);
		p.setColorFilter(mColorFilter);
		return p;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.BLACKANDWHITE;
	}

	public void adjustBW(int contrast, int luminosity) {
		// Contrast 50 maps to 0 and luminosity 100 to 1.0f; e.g. (75, 40) stores 25 and 0.4f.
		this.mContrast = contrast - 50;
		this.mLuminosity = luminosity / 100.0f;
		
		invalidatePaint();
	}
}
