/*
 * Holds one bitmap as a stroke and draws it at the canvas origin on both repaint and drawCurrent.
 * setBitmap supplies the image, resizeMoveAndRotate redraws it into a new drawer-sized bitmap and
 * recycles the old one, and loseBitmap or destroy recycle it.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quavaren.drau.drawer.Environment;

public class BitmapBrush extends Stroke
{
	private Bitmap mBitmap = null;
	private Paint mPaint = null;
	
	public BitmapBrush(Environment environment) {
		super(environment);
	}

	public void setBitmap(Bitmap bmp) {
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBitmap = bmp;
	}

	public void loseBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.BITMAP;
	}
	
	/**
	 * Points are rotated about the image's top-left corner, then scaled, then moved to (x, y);
	 * anything outside the drawer's bitmap size is cut off. Needs setBitmap first, since mBitmap
	 * is drawn without a null check.
	 */
	public void resizeMoveAndRotate(final float scaleFactor, final int x, final int y, final int degrees) {
		final Bitmap newBmp = Bitmap.createBitmap(getEnvironment().getDrawer().getBitmapWidth(), getEnvironment().getDrawer().getBitmapHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(newBmp);
		canvas.translate(x, y);
		canvas.scale(scaleFactor, scaleFactor);
		canvas.rotate(degrees);
		canvas.drawBitmap(mBitmap, 0, 0, null);
		
		final Bitmap oldBitmap = mBitmap;
		mBitmap = newBmp;
		// The old bitmap is recycled only after the field already points to the new one.
		oldBitmap.recycle();
	}

	@Override
	public void repaint(final Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}

	@Override
	public void drawCurrent(final Canvas canvas) {	// Always repaints the whole bitmap
		repaint(canvas);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		loseBitmap();
	}
}
