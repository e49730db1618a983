/*
 * Places an imported bitmap onto the drawing. receive wraps a Bitmap in a BitmapBrush, a
 * ScrollerListener pans and zooms a private ZoomState, rotate adds rotation, and paintOverlay
 * previews the result. onLeave bakes the transform into the brush and adds it to the environment.
 * onAbort discards the bitmap first, so the onLeave that follows adds nothing.
 */
package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.InputListener;
import com.quavaren.drau.drawer.ScrollerListener;
import com.quavaren.drau.drawer.ZoomState;
import com.quavaren.drau.drawer.brushes.BitmapBrush;

public class PictureImporterEffect implements EffectInterface {
	private int mRotationDegrees = 0;
	private ZoomState mZoomState;
	private BitmapBrush mStroke = null;
	private Drawer mDrawer;
	private InputListener mOldInputListener;

	public PictureImporterEffect(Drawer drawer, Context context) {
		mDrawer = drawer;
		// A separate zoom state, so panning and zooming the picture leaves the drawer's own
		// ZoomState untouched.
		mZoomState = new ZoomState(mDrawer);
	}

	@Override
	public void onInit() {
		mDrawer.getZoomState().reset();
		mOldInputListener = mDrawer.getInputListener();
		ScrollerListener sl = new ScrollerListener(mDrawer, mDrawer
				.getSurfaceViewInstance().getContext(), mZoomState);
		sl.setScalingFactors(0.2f, 2f); // min 20%, max 200%
		mDrawer.setInputListener(sl);
	}

	@Override
	public int onLeave() {
		if (mStroke != null) {
			mStroke.resizeMoveAndRotate(mZoomState.getZoom(), mZoomState.getPanX(),
					mZoomState.getPanY(), mRotationDegrees);
			mDrawer.getEnvironment().addStroke(mStroke, true);
			mDrawer.invalidate();
		}
		mDrawer.setInputListener(mOldInputListener);
		return EffectInterface.NO_RETVAL;
	}

	public void rotate(int degrees) {
		mRotationDegrees += degrees;
		// Java's remainder keeps the sign: 270 + 180 gives 90, while -90 stays -90.
		mRotationDegrees %= 360;
	}
	@Override
	public void paintOverlay(Canvas canvas) {
		if (mStroke != null) {
			canvas.save();
			// Rotation applies about the brush origin, then scaling, then the pan offset. These
			// are the same zoom, pan and rotation values that onLeave hands to
			// resizeMoveAndRotate.
			canvas.translate(mZoomState.getPanX(), mZoomState.getPanY());
			canvas.scale(mZoomState.getZoom(), mZoomState.getZoom());
			canvas.rotate(mRotationDegrees);
			mStroke.drawCurrent(canvas);
			canvas.restore();
		}
	}

	@Override
	public void receive(Object data) {
		if (data instanceof Bitmap) {
			// we got a picture
			Bitmap bmp = (Bitmap) data;
			mStroke = new BitmapBrush(mDrawer.getEnvironment());
			mStroke.setBitmap(bmp);
		}
	}

	@Override
	public boolean onAbort() {
		if (mStroke != null) {
			mStroke.loseBitmap();
		}
		mStroke = null;
		return false;
	}

}
