/*
 * Suspends drawing input while this effect is active. onInit saves the drawer's current input
 * listener and clears it, and onLeave restores the saved listener. Nothing is painted and received
 * data is ignored.
 */
package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Canvas;

import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.InputListener;

/** Reuses the current input listener but blocks all input. */
public class BlockedInputEffect implements EffectInterface {
	private InputListener mOldInputListener;
	private Drawer mDrawer;

	public BlockedInputEffect(Drawer drawer, Context context) {
		mDrawer = drawer;
	}

	@Override
	public void onInit() {
		mOldInputListener = mDrawer.getInputListener();
		mDrawer.setInputListener(null);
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
		// paint nothing
	}

	@Override
	public boolean onAbort() {
		// Returning true makes EffectManager.abortCurrent keep this effect running and only notify
		// the callback.
		return true;
	}

}
