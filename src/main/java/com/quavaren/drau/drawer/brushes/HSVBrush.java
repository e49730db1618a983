/*
 * Adjusts hue, saturation and value of a snapshot of the canvas: adjustHSV rescales its inputs,
 * builds a filter with Colors.adjustHSV and invalidates the paint so setPaint applies it on the
 * next getPaint.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.utils.Colors;

public class HSVBrush extends CopiedCanvasBrush {
	private float mH;
	private float mS;
	private float mV;

	private ColorFilter mColorFilter = null;

	public HSVBrush(Environment environment) {
		super(environment);
	}

	@Override
	public Paint setPaint(Paint p) {
		p.setColorFilter(mColorFilter);
		return p;
	}

	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.HSV;
	}

	private void updateHSV() {
		mColorFilter = Colors.adjustHSV(mH, mS, mV);

		invalidatePaint();
	}

	public void adjustHSV(final int h, final int s, final int v) {
		// Inputs run 0–100 with 50 as the midpoint: h maps to −180..180 and s, v to 0..2; e.g. 50,
		// 50, 50 gives 0, 1, 1.
		this.mH = h / 100f * 360f - 180f;
		this.mS = s / 100f * 2f;
		this.mV = v / 100f * 2f;

		updateHSV();
	}
}
