/*
 * Flattens other strokes into one offscreen bitmap: pushBrush repaints each given stroke onto it,
 * and repaint draws the accumulated image at the origin. The bitmap, canvas and paint are created
 * on the first push at the drawer's bitmap size, so before any push repaint draws nothing and
 * isEmpty is true.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.quavaren.drau.drawer.Environment;

public class CombinedBrush extends Stroke {
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mPaint = null;
	private boolean mIsEmpty = true;
	
	public CombinedBrush(Environment environment) {
		super(environment);
	}
	
	public void pushBrush(Stroke brush) {
		if (mBitmap  == null) {
			final int width = getEnvironment().getDrawer().getBitmapWidth();
			final int height = getEnvironment().getDrawer().getBitmapHeight();
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);			
			mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}
		
		// Marked non-empty even if the pushed stroke draws nothing.
		mIsEmpty = false;

		if (brush.getType() == BrushFactory.TYPE.ERASER) {
			final Paint p = brush.getPaint();
			// Eraser strokes get CLEAR so they cut transparent holes in the combined layer instead
			// of painting a color; this works only if the eraser's repaint draws with the same
			// Paint object getPaint just returned.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			brush.repaint(mCanvas);
		} else {
			brush.repaint(mCanvas);
		}
	}
	
	public boolean isEmpty() {
		return mIsEmpty;
	}

	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.COMBINED;
	}

	@Override
	public void drawCurrent(final Canvas canvas) {	// We don't even draw current
	}

	@Override
	public void repaint(final Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Once mBitmap is null, a later pushBrush allocates a fresh layer.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
