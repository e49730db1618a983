/*
 * Provides a zoom-and-pan mode. onInit swaps in a ScrollerListener that works on the drawer's own
 * ZoomState, and onLeave restores the previous listener. paintOverlay draws, centered on the
 * surface, a translucent disc with the zoom percentage plus the zoom icon. The icon and the text
 * paint are static and shared by every instance.
 */
package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.InputListener;
import com.quavaren.drau.drawer.ScrollerListener;

public class ZoomEffect implements EffectInterface {
	private static final String TAG = "ZoomEffect";
	private final Drawer mDrawer;
	private static Drawable sZoomIndicator = null;
	private static final Paint sZoomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private InputListener mOldInputListener;

	public ZoomEffect(Drawer drawer, Context context) {
		mDrawer = drawer;
		// The drawable is loaded only once, and later instances reuse the one from the first
		// context.
		if (sZoomIndicator == null) {
			sZoomIndicator = context.getResources().getDrawable(
					R.drawable.action_zoom);
		}
	}

	@Override
	public void onInit() {
		Context context = mDrawer.getSurfaceViewInstance().getContext();
		mOldInputListener = mDrawer.getInputListener();
		ScrollerListener sl = new ScrollerListener(mDrawer, context, mDrawer.getZoomState());
		mDrawer.setInputListener(sl);
	}

	@Override
	public int onLeave() {
		mDrawer.setInputListener(mOldInputListener);
		return EffectInterface.NO_RETVAL;
	}

	@Override
	public void receive(Object data) {
		// do nothing
	}
	
	@Override
	public void paintOverlay(Canvas canvas) {

		final int sfWidth = mDrawer.getSurfaceWidth();
		final int sfHeight = mDrawer.getSurfaceHeight();

		final int indWidth = sZoomIndicator.getIntrinsicWidth();
		final int indHeight = sZoomIndicator.getIntrinsicHeight();

		final int zoomLevelPercentage = mDrawer.getZoomState().getZoomPercent();
		final String zoom = String.format("%d%%", zoomLevelPercentage);
		final float midX = (sfWidth - indWidth) / 2f;
		final float midY = (sfHeight - indHeight) / 2f;

		sZoomIndicator.setBounds(0, 0, indWidth, indHeight);
		sZoomTextPaint.setColor(Color.DKGRAY);
		// setColor also sets alpha, so alpha 80 must follow it. The later setColor(WHITE) makes
		// the text opaque again.
		sZoomTextPaint.setAlpha(80);

		canvas.save();
		// first display text

		canvas.drawCircle(sfWidth / 2f, sfHeight / 2f, 35f, sZoomTextPaint);
		sZoomTextPaint.setColor(Color.WHITE);
		// Center alignment handles x. Adding a third of the 20-pixel text size (about 6.7) lowers
		// the baseline so the digits sit near the middle of the disc.
		canvas.drawText(zoom, sfWidth / 2f, (sfHeight / 2f)
				+ (sZoomTextPaint.getTextSize() / 3f), sZoomTextPaint);
		// Translating by half the leftover space centers the icon, e.g. a 48x48 icon on a 480x800
		// surface is drawn at (216, 376).
		canvas.translate(midX, midY);
		// then draw indicator

		sZoomIndicator.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onAbort() {
		return true;
	}
	
	static {
		// prepare paint for drawing a text
		sZoomTextPaint.setTextAlign(Paint.Align.CENTER);
		sZoomTextPaint.setTextSize(20f);
	}
}
