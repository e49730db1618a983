package com.quavaren.drau.drawer.effects;

import android.graphics.Canvas;

import com.quavaren.drau.drawer.Drawer;

/** Disables all other effects. */
public class NoneEffect implements EffectInterface {

	public NoneEffect(Drawer drawer) {
		// do nothing
	}
	
	@Override
	public void onInit() {
		// do nothing
	}

	@Override
	public int onLeave() {
		return EffectInterface.NO_RETVAL;
	}

	@Override
	public void receive(Object data) {
		// do nothing		
	}

	@Override
	public void paintOverlay(Canvas canvas) {
		// do nothing	
	}

	public boolean onAbort() {
		// True keeps NoneEffect on abort, so aborting with no effect does not call setEffect
		// again.
		return true;
	}
	
}
