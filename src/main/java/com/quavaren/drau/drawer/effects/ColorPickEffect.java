/*
 * Lets the user sample a color from the drawing surface. While active, it replaces the drawer's
 * input listener with itself. Each touch moves a marker and reads the pixel under it, and
 * paintOverlay shows the marker plus a swatch of the sampled color. onLeave restores the previous
 * listener and returns the last color, which EffectManager passes to the callback's effectGone.
 */
package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.InputListener;
import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.ArrayList;
import java.util.List;

/** Replaces the current input listener and picks the color under the touched point. */
public class ColorPickEffect extends InputListener implements EffectInterface {
	private static final float CIRCLE_RADIUS_INSIDE = 7.0f;
	private static final float CIRCLE_RADIUS_OUTSIDE = 9.0f;
	private static final int CIRCLE_COLOR_OUTSIDE = Color.RED;
	private static final int CIRCLE_CROSS_MARGIN = 20;
	private static final int CIRCLE_COLOR_CROSS = Color.BLACK;
	private static final int BOX_HEIGHT = 25;
	private static final int BOX_MARGIN = 15;
	private static final int BOX_WIDTH = 100;
	private Paint mPaint;
	private int mCurrentColor;
	private float mCurrX, mCurrY;
	private InputListener mOldInputListener;
	private Drawer mDrawer;

	public ColorPickEffect(Drawer drawer, Context context) {
		super(drawer.getEnvironment(), drawer);
		mDrawer = drawer;
	}

	@Override
	public void onInit() {
		// The paint is created here rather than in the constructor, so paintOverlay relies on
		// onInit having run first, as EffectManager.setEffect does right after construction.
		mPaint = new Paint();

		// Sampling starts at the surface center, e.g. (240, 400) on a 480x800 surface, so a color
		// is available even if the user never touches.
		mCurrX = mDrawer.getSurfaceWidth() / 2f;
		mCurrY = mDrawer.getSurfaceHeight() / 2f;
		mCurrentColor = mDrawer.getPixelAt(mCurrX, mCurrY);
		mOldInputListener = mDrawer.getInputListener();
		mDrawer.setInputListener(this); // as a return value for the effect, we
										// use the current color
	}

	@Override
	public int onLeave() {
		mDrawer.setInputListener(mOldInputListener);
		return mCurrentColor;
	}

	@Override
	public void receive(Object data) {
		// do nothing
	}

	@Override
	public void paintOverlay(Canvas canvas) {
		int sfWidth = mDrawer.getSurfaceWidth();

		canvas.save();

		// draw small cross-hair
		mPaint.setColor(CIRCLE_COLOR_CROSS);
		canvas.drawLine(mCurrX - CIRCLE_CROSS_MARGIN, mCurrY, mCurrX
				+ CIRCLE_CROSS_MARGIN, mCurrY, mPaint);
		canvas.drawLine(mCurrX, mCurrY - CIRCLE_CROSS_MARGIN, mCurrX, mCurrY
				+ CIRCLE_CROSS_MARGIN, mPaint);

		// draw outside circle
		mPaint.setColor(CIRCLE_COLOR_OUTSIDE);
		canvas.drawCircle(mCurrX, mCurrY, CIRCLE_RADIUS_OUTSIDE, mPaint);

		// draw inside circle with selected color
		mPaint.setColor(mCurrentColor);
		canvas.drawCircle(mCurrX, mCurrY, CIRCLE_RADIUS_INSIDE, mPaint);

		// draw box next to circle
		mPaint.setColor(Color.BLACK);
		// Black frame one pixel larger on each side than the swatch drawn next. On a 480-wide
		// surface it spans x 364..466 and y 14..41, while the swatch covers 365..465 and 15..40.
		canvas.drawRect(sfWidth - BOX_WIDTH - BOX_MARGIN - 1, BOX_MARGIN - 1,
				sfWidth - BOX_MARGIN + 1, BOX_HEIGHT + BOX_MARGIN + 1, mPaint);
		mPaint.setColor(mCurrentColor);
		canvas.drawRect(sfWidth - BOX_WIDTH - BOX_MARGIN, BOX_MARGIN, sfWidth
				- BOX_MARGIN, BOX_HEIGHT + BOX_MARGIN, mPaint);

		canvas.restore();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mCurrX = event.getX();
		mCurrY = event.getY();
		mCurrentColor = mDrawer.getPixelAt(mCurrX, mCurrY);

		return true;
	}

	@Override
	public List<Stroke> getCurrentStrokes() {
		// return no strokes
		return new ArrayList<Stroke>();
	}

	@Override
	public boolean onAbort() {
		// Returning false makes abortCurrent switch to NONE, so onLeave still restores the old
		// listener.
		return false;
	}
}
