/*
 * Point brush that scatters dots around the pointer: each incoming point is kept at random, moved
 * to a random spot on a circle of half the brush size, and passed to PointBrush. Its paint is a
 * cached copy of the base paint with stroke width set to the size, dropped by invalidatePaint.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

public class CircleBrush extends PointBrush {
	private static final double DENSITY = 0.8;
	
	private Paint mPaint = null;
	
	public CircleBrush(Environment environment) {
		super(environment);
	}

	public static int getDrawable() {
		return R.drawable.brush_circles;
	}

	public static int getDescription() {
		return R.string.brush_circles;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.CIRCLE;
	}
	
	@Override
	public int getSize() {
		// One more than the base size, so a base of 0 still gives width 1 and radius 0.5.
		return super.getSize() + 1;
	}
	
	@Override
	public Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint(super.getPaint());
			mPaint.setStrokeWidth(getSize());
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
		final double dist = getSize() / 2.0;
		// With DENSITY 0.8 the left side ranges over [0, 1.3) and must exceed 0.2, so about 85% of
		// points pass.
		if ((0.5 + DENSITY) * Math.random() > 1.0 - DENSITY) {
			final double angle = Math.random() * 2 * Math.PI;
			final double nx = x + Math.cos(angle) * dist;
			final double ny = y + Math.sin(angle) * dist;
			final double displacement = Math.floor(Math.random() * dist);
			
			// The extra displacement, from 0 up to dist, shifts only x, so dots spread further to
			// the right.
			super.addPoint((int)(nx + displacement), (int)ny, pressure);
		}
	}
}
