package com.quavaren.drau.drawer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture input for a ZoomState: one finger pans it and a pinch zooms it about the point between
 * the fingers, within the scaling factors. It draws no strokes.
 */
public class ScrollerListener extends InputListener {
	private static final float DEFAULT_MIN_SCALE = 0.25f;
	private static final float DEFAULT_MAX_SCALE = 4f;

	private final ZoomState mZoomState;

	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMaxScale = DEFAULT_MAX_SCALE;

	/** Last position of the panning finger. */
	private float mLastX;
	private float mLastY;
	/** The pan as set, unrounded: ZoomState's getters truncate it to whole pixels. */
	private float mPanX;
	private float mPanY;

	/** The pinch as it began: finger distance, zoom, and the zoomed point under the fingers. */
	private float mPinchStartDistance;
	private float mPinchStartZoom;
	private float mPinchFocusX;
	private float mPinchFocusY;

	public ScrollerListener(Drawer drawer, Context context, ZoomState zoomState) {
		super(drawer.getEnvironment(), drawer);
		mZoomState = zoomState;
	}

	public void setScalingFactors(float min, float max) {
		mMinScale = min;
		mMaxScale = max;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX(0);
			mLastY = event.getY(0);
			mPanX = mZoomState.getPanX();
			mPanY = mZoomState.getPanY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startPinch(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays pans on from where it is.
			if (event.getPointerCount() == 2) {
				final int stays = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(stays);
				mLastY = event.getY(stays);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				pinch(event);
			} else {
				mPanX += event.getX(0) - mLastX;
				mPanY += event.getY(0) - mLastY;
				mZoomState.setPanX(mPanX);
				mZoomState.setPanY(mPanY);
				mLastX = event.getX(0);
				mLastY = event.getY(0);
			}
			break;
		}
		return true;
	}

	/**
	 * Records the pinch of the first two pointers.
	 */
	private void startPinch(MotionEvent event) {
		mPinchStartDistance = distance(event);
		mPinchStartZoom = mZoomState.getZoom();
		final float midX = (event.getX(0) + event.getX(1)) / 2;
		final float midY = (event.getY(0) + event.getY(1)) / 2;
		mPinchFocusX = (midX - mPanX) / mPinchStartZoom;
		mPinchFocusY = (midY - mPanY) / mPinchStartZoom;
	}

	private void pinch(MotionEvent event) {
		final float distance = distance(event);
		if (mPinchStartDistance <= 0 || distance <= 0) {
			return;
		}
		float zoom = mPinchStartZoom * distance / mPinchStartDistance;
		zoom = Math.max(mMinScale, Math.min(mMaxScale, zoom));
		mZoomState.setZoom(zoom);

		// The point that was under the fingers stays under their midpoint.
		final float midX = (event.getX(0) + event.getX(1)) / 2;
		final float midY = (event.getY(0) + event.getY(1)) / 2;
		mPanX = midX - mPinchFocusX * zoom;
		mPanY = midY - mPinchFocusY * zoom;
		mZoomState.setPanX(mPanX);
		mZoomState.setPanY(mPanY);
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public List<Stroke> getCurrentStrokes() {
		return new ArrayList<Stroke>();
	}
}
