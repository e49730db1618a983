/*
 * Dashed-line brush on MultiPathBrush: the main path is not painted, and each new point after the
 * first adds a short closed segment path drawn with a thinner stroke paint. That secondary paint
 * is cached until invalidated.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Paint;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.BrushPath;
import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.List;

public class DashedBrush extends MultiPathBrush {
	private Paint mSecondaryPaint = null;
	
	public DashedBrush(Environment environment) {
		super(environment);
		
		// Turns off PathBrush filtering and smoothing and hides the main path, so only the added
		// segments show.
		setFiltering(false);
		setPaintMain(false);
		setSmoothing(false);
	}
	
	public static int getDrawable() {
		return R.drawable.brush_dashed;
	}

	public static int getDescription() {
		return R.string.brush_dashed;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.DASHED;
	}
	
	@Override
	public Paint getSecondaryPaint() {
		if (mSecondaryPaint == null) {
			float size = getSize() / 2.5f;
			// Catches size 0, where size / 2.5 is 0, and uses width 3; size 1 gives 0.4 and is
			// kept.
			if (size <= 0.1) {
				size = 3.0f;
			}
			
			mSecondaryPaint = new Paint(super.getPaint());
			mSecondaryPaint.setStrokeWidth(size);
			mSecondaryPaint.setStyle(Paint.Style.STROKE);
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

		// Cast so the last two points can be read by index.
		final List<Point> points = (List<Point>)getPoints();
		
		if (points.size() >= 2) {
			final Point previous = points.get(points.size() - 2);
			final Point last = points.get(points.size() - 1);

			final int dx = last.x - previous.x;
			final int dy = last.y - previous.y;
			
			// Rounded-down distance between the two newest points; e.g. previous (10, 10) and last
			// (13, 14) give 5.
			final int delta = (int)Math.floor(Math.sqrt(dx * dx + dy * dy));
			
			final BrushPath newPath = new BrushPath();
			newPath.moveTo(last.x, last.y);
			// The segment ends at the previous point offset by delta on both axes; the example
			// above runs from (13, 14) to (15, 15).
			newPath.lineTo(previous.x + delta, previous.y + delta);
			newPath.close();
			
			addPath(newPath);
		}
	}
}
