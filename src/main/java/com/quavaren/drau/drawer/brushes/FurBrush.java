/*
 * Draws strands on MultiPathBrush: besides the main path, each new point is compared with up to
 * twenty preceding points, and nearby ones get random strands added as extra paths. Closer points
 * are likelier to get a strand, and larger sizes widen the reach. Strands use a cached secondary
 * paint that is thinner and slightly more transparent than the main one.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.List;

public class FurBrush extends MultiPathBrush {
	private static final int EFFECT_RADIUS = 2500;
	private static final int POINT_RESAMPLING_NO = 20;

	private Paint mSecondaryPaint = null;
	
	public FurBrush(Environment environment) {
		super(environment);
		
		setFiltering(false);
	}
	
	public static int getDrawable() {
		return R.drawable.brush_fur;
	}

	public static int getDescription() {
		return R.string.brush_fur;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.FUR;
	}

	@Override
	public int getSize() {
		// A third of the base size, at least 1; e.g. 10 gives 3 and 2 gives 1. The minimum keeps
		// the logarithm in addPoint at zero or above.
		float size = super.getSize() / 3.0f;
		if (size < 1.0f) {
			size = 1.0f;
		}
		
		return (int)size;
	};
	
	@Override
	public Paint getSecondaryPaint() {
		if (mSecondaryPaint == null) {
			this.mSecondaryPaint = new Paint(super.getPaint());
			// Strand width is a third of the reduced size, e.g. base 9 gives 1, and alpha is 90%.
			mSecondaryPaint.setStrokeWidth(getSize() / 3.0f);
			mSecondaryPaint.setAlpha((int)(getAlpha() * 0.9));
		}

		return mSecondaryPaint;
	}

	@Override
	public void invalidateSecondaryPaint() {
		super.invalidateSecondaryPaint();
		
		mSecondaryPaint = null;
	}

	@Override
	public void addPoint(int x, int y, float pressure) {
		super.addPoint(x, y, pressure);
		
		final List<Point> points = (List<Point>)getPoints();
		int lastIndex = points.size() - 1;

		final double sizeEffectMul = 1 + Math.log(getSize());
		// d is a squared-distance limit: size 1 gives 7500, about 87 pixels, and size 3 gives
		// about 7500 × 2.1, roughly 15740.
		final double d = 7500.0 * sizeEffectMul;
		// Only the last twenty points before the newest are checked, starting from index 0 when
		// fewer exist.
		int end = lastIndex - POINT_RESAMPLING_NO;
		if (end <= 0) {
			end = 0;
		}
			
		for (int i = end; i < lastIndex; ++i) {
			final double a = -Math.random();

			final int dx = points.get(i).x - points.get(lastIndex).x;
			final int dy = points.get(i).y - points.get(lastIndex).y;
			final int square = dx * dx + dy * dy;

			// A strand needs a squared distance under d and then passes with probability 1 −
			// square/d, so a point 0 away almost always qualifies and one near the limit seldom
			// does.
			if (square < d && Math.random() > (square / d)) {
				final BrushPath newPath = new BrushPath();
				newPath.moveTo((float)(x + dx * a), (float)(y + dy * a));
				// With a in (−1, 0], the strand lies on the line through x, y and point i,
				// stretched past both ends by |a| of their offset plus under one pixel of jitter
				// at the far end; e.g. a = −0.5 and offset (10, 0) run from x − 5 to point i + 5.
				newPath.lineTo((float)(points.get(i).x - dx * a + Math.random()), (float)(points.get(i).y - dy * a + Math.random()));
				newPath.close();

				addPath(newPath);
			}
		}
	}
}
