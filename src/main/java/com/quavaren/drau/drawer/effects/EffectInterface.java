package com.quavaren.drau.drawer.effects;

import android.graphics.Canvas;

/**
 * Basic interface for drawer- and input listener-altering effects.
 */
public interface EffectInterface {
	/**
	 * Result of onLeave for effects that have none.
	 */
	public static final int NO_RETVAL = 0;
	public void receive(Object data);
	public void onInit();
	public int onLeave();
	public void paintOverlay(Canvas canvas);
	/**
	 * True keeps the effect running; false makes EffectManager replace it with NONE.
	 */
	public boolean onAbort();
}
