/*
 * Turns on mirrored drawing by setting the mirror orientation of a DrawerInputListener, and draws
 * a dashed guide line along the mirror axis. The constructor takes the drawer's current listener
 * when it is a DrawerInputListener, otherwise a fresh one, and records its orientation.
 * setOrientation changes that orientation in between, and onLeave writes the recorded one back.
 */
package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Log;

import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.DrawerInputListener;
import com.quavaren.drau.drawer.InputListener;
import com.quavaren.drau.utils.Colors;

/** Using it adjusts the input listener for mirrored drawing. */
public class MirrorEffect implements EffectInterface {
	private static final String TAG = "MirrorEffect";
	private DrawerInputListener mInputListener;
	private DrawerInputListener.MirrorOrientation mOldOrientation;
	private Paint mPaint = null;
	private Drawer mDrawer;

	public MirrorEffect(Drawer drawer, Context context) {
		mDrawer = drawer;
		InputListener il = mDrawer.getInputListener();
		if (!(il instanceof DrawerInputListener)) {
			// fall back to a fresh drawer input listener
			Log.e(TAG, "Cannot reuse current input listener");
			il = new DrawerInputListener(drawer.getEnvironment(), drawer);
		}

		mInputListener = (DrawerInputListener) il;
		mOldOrientation = mInputListener.getMirrorOrientation();

		// The guide uses the inverse of the background color so it stays visible against it.
		int inverseBgColor = Colors.inverseColor(mDrawer.getEnvironment()
				.getBackgroundColor());

		mPaint = new Paint();
		mPaint.setColor(inverseBgColor);
		mPaint.setStrokeWidth(1);
		// Dashes are 5 pixels on and 5 off, starting 2.5 pixels into the pattern.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 2.5f));
	}

	@Override
	public void onInit() {
		// do nothing - input listener has been set already
	}

	@Override
	public int onLeave() {
		mInputListener.setMirrorOrientation(mOldOrientation);

		return EffectInterface.NO_RETVAL;
	}

	@Override
	public void receive(Object data) {
		// do nothing
	}

	public void setOrientation(DrawerInputListener.MirrorOrientation o) {
		mInputListener.setMirrorOrientation(o);
	}

	public DrawerInputListener.MirrorOrientation getOrientation() {
		return mInputListener.getMirrorOrientation();
	}

	@Override
	public void paintOverlay(Canvas canvas) {
		int sfWidth = mDrawer.getSurfaceWidth();
		int sfHeight = mDrawer.getSurfaceHeight();

		canvas.save();
		// HORIZONTAL draws across the middle height, e.g. y = 400 on an 800-high surface. Every
		// other orientation gets the vertical line at half the width.
		switch (mInputListener.getMirrorOrientation()) {
		case HORIZONTAL:
			canvas.drawLine(0, sfHeight / 2f, sfWidth, sfHeight / 2f, mPaint);
			break;
		default:
			canvas.drawLine(sfWidth / 2f, 0, sfWidth / 2f, sfHeight, mPaint);
			break;
		}
		canvas.restore();
	}

	public boolean onAbort() {
		return true;
	}
}
