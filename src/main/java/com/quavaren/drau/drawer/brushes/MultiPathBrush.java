/*
 * Base for brushes that draw extra paths beside the main stroke. addPath records each path twice:
 * in a list that repaint redraws in full inside a saved layer, and in a queue that
 * intermediateDraw drains so each path is drawn incrementally once. Both use getSecondaryPaint,
 * and setPaintMain can hide the main stroke in both draws.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

abstract public class MultiPathBrush extends PathBrush {
	private final List<BrushPath> mPathList = new ArrayList<BrushPath>();
	/**
	 * Thread-safe queue of paths not yet drawn incrementally; intermediateDraw empties it.
	 */
	private final Queue<BrushPath> mPathQueue = new LinkedBlockingQueue<BrushPath>();

	private boolean mPaintMain = true;

	public MultiPathBrush(Environment environment) {
		super(environment);
	}

	public void addPath(final BrushPath p) {
		synchronized (mPathList) {
			mPathList.add(p);
		}

		mPathQueue.add(p);
	}

	/**
	 * Defaults to the main paint; subclasses caching their own should also override
	 * invalidateSecondaryPaint, which invalidatePaint calls.
	 */
	public Paint getSecondaryPaint() {
		return getPaint();
	}

	public void invalidateSecondaryPaint() {
	}

	@Override
	public void invalidatePaint() {
		super.invalidatePaint();

		invalidateSecondaryPaint();
	}

	protected void setPaintMain(final boolean paint) {
		mPaintMain = paint;
	}

	@Override
	public void drawCurrent(final Canvas canvas) {
		if (mPaintMain) {
			super.drawCurrent(canvas);
		}
	}

	@Override
	public void repaint(final Canvas canvas) {
		if (mPaintMain) {
			super.repaint(canvas);
		}

		// The extra paths go into their own layer so they are composited together when
		// restoreToCount merges it back.
		final int sl = canvas.saveLayer(0, 0,
				getEnvironment().getDrawer().getBitmapWidth(), getEnvironment()
						.getDrawer().getBitmapHeight(), null,
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

		// addPath may run on another thread during a full repaint.
		synchronized (mPathList) {
			for (BrushPath p : mPathList) {
				canvas.drawPath(p.getPath(), getSecondaryPaint());
			}
		}

		canvas.restoreToCount(sl);
	}

	// We should avoid memory allocations in the draw workflow at all costs
	private final BrushPath mIntermediatePath = new BrushPath();

	@Override
	public void intermediateDraw(Canvas canvas) {
		super.intermediateDraw(canvas);
		
		// Reset and refilled each call, so only paths queued since the previous intermediate draw
		// are drawn.
		mIntermediatePath.reset();

		while (!mPathQueue.isEmpty()) {
			mIntermediatePath.addPath(mPathQueue.remove());
		}

		canvas.drawPath(mIntermediatePath.getPath(), getSecondaryPaint());
	}
}
