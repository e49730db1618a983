/*
 * Base for filter brushes that show a snapshot of the drawer's bitmap, taken at construction and
 * drawn at the origin through a paint subclasses decorate. getPaint builds that paint lazily from
 * the base paint with bitmap filtering and hands it to setPaint; invalidatePaint clears it so new
 * filter settings apply on the next draw.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.quavaren.drau.drawer.Environment;

public abstract class CopiedCanvasBrush extends Stroke {
	private static final String TAG = "Brush";
	
	private Bitmap mBitmap = null;
	private Paint mPaint = null;
	
	public CopiedCanvasBrush(Environment environment) {
		super(environment);
		
		mBitmap = Bitmap.createBitmap(environment.getDrawer().getBitmap());
		if (mBitmap == null) {
			Log.e(TAG, "Null bitmap");
		}
	}

	/**
	 * Called from getPaint with a fresh copy each time the paint is rebuilt; subclasses add their
	 * color filter and return the paint to cache.
	 */
	public abstract Paint setPaint(Paint p);
	
	@Override
	public void repaint(final Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, getPaint());
		}
	}
	
	@Override
	public void drawCurrent(final Canvas canvas) {	// Repaints the whole copied canvas
		repaint(canvas);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	@Override
	public Paint getPaint() {
		if (mPaint == null) {
			mPaint = new Paint(super.getPaint());
			mPaint.setFilterBitmap(true);
			// The returned object becomes the cached paint, so setPaint may return a different
			// Paint.
			mPaint = setPaint(mPaint);
		}
		
		return mPaint;
	}
	
	@Override
	public void invalidatePaint() {
		super.invalidatePaint();
		
		mPaint = null;
	}
}
