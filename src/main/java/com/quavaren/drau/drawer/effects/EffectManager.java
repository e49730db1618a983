package com.quavaren.drau.drawer.effects;

import android.content.Context;
import android.graphics.Canvas;

import com.quavaren.drau.drawer.Drawer;

/**
 * Manages on-screen effects for the drawer.
 */
public class EffectManager {
	private static final String TAG = "Effect";

	public enum Effect {
		NONE,
		BLOCKED_INPUT,
		MIRROR,
		ZOOM_SCROLL,
		COLORPICK,
		PICTURE_IMPORTER,
	}
	
	public static interface EffectCallback {
		public void effectStarted();
		public void effectGone(int retval);
		public void effectAborted();
	}
	private final Drawer mDrawer;
	private Effect mCurrentEffect;
	private EffectInterface mEffect;
	private EffectCallback mCurrentCallback;
	
	public EffectManager(Drawer drawer) {
		mCurrentEffect = Effect.NONE;
		mCurrentCallback = null;
		mDrawer = drawer;
		// Starts with a NoneEffect so mEffect is never null and every call can delegate without
		// checks.
		mEffect = getEffectInstance(Effect.NONE, drawer.getSurfaceViewInstance().getContext());
	}

	/**
	 * Each switch builds a fresh instance, so no state carries over. NONE and any other value give
	 * a NoneEffect.
	 */
	private EffectInterface getEffectInstance(Effect effect, Context context) {
		EffectInterface ei;
		
		switch (effect) {
			case BLOCKED_INPUT: ei = new BlockedInputEffect(mDrawer, context); break;
			case MIRROR: ei = new MirrorEffect(mDrawer, context); break;
			case ZOOM_SCROLL: ei = new ZoomEffect(mDrawer, context); break;
			case COLORPICK: ei = new ColorPickEffect(mDrawer, context); break;
			case PICTURE_IMPORTER: ei = new PictureImporterEffect(mDrawer, context); break;
			default: ei = new NoneEffect(mDrawer); break;
		}
		
		return ei;
	}
	
	/** Send an opaque object to the currently running effect. */
	public void sendToEffect(Object data) {
		mEffect.receive(data);
	}
	
	/** To change the effect's settings while it's running. */
	public EffectInterface getCurrentEffectInstance() {
		return mEffect;
	}

	public void setEffect(Effect effect) {
		setEffect(effect, null);
	}
	
	/** Callback will be invoked synchronously for onInit() and for onLeave(). */
	public void setEffect(Effect effect, EffectCallback callback) {
		// calling methods in here must not be otherwise synchronized by calling this method!
		if (mDrawer == null || !mDrawer.isRunning()) {
			// run only if the Drawer is up and we can synchronize
			return;
		}
		
		int effectResult;
		
		// ensure the drawer is currently stable when we switch inputlisteners
		// allows the previous effect to clean up
		mDrawer.lockDrawing();

		// Runs under the drawing lock so the outgoing effect restores its listener while the
		// drawer is not drawing.
		effectResult = mEffect.onLeave();
		
		// allow the drawer to resume to do stuff
		mDrawer.unlockDrawing();

		// The outgoing effect's callback gets its result. It is then cleared so a following effect
		// without a callback is not reported to it.
		if (mCurrentCallback != null) {
			mCurrentCallback.effectGone(effectResult);
			mCurrentCallback = null;
		}
		// now we can drop the old listener and set a new one.
		
		mCurrentEffect = (effect==null ? Effect.NONE : effect);
		// Built after the old effect's onLeave, so its constructor sees the listener that effect
		// restored.
		mEffect = getEffectInstance(mCurrentEffect, mDrawer.getSurfaceViewInstance().getContext());
		mEffect.onInit();
		if (callback != null) {
			mCurrentCallback = callback;
			mCurrentCallback.effectStarted();				
		}
	}
	
	public Effect getEffect() {
		return mCurrentEffect;
	}

	public void paintEffect(Canvas canvas) {
		mEffect.paintOverlay(canvas);
	}

	public void abortCurrent() {
		// After a switch to NONE the callback is already cleared. effectAborted therefore reaches
		// only an effect that stayed, or one whose switch was skipped because the drawer is not
		// running.
		if (!mEffect.onAbort())
			setEffect(Effect.NONE);
		
		// if the effect can't be aborted and couldn't be removed either, at least inform the callback system
		if (mCurrentCallback != null) {
			mCurrentCallback.effectAborted();				
		}
	}
}
