/*
 * Shows a view supplied by a subclass on top of the main layout while an action mode is open, and
 * sends the drawer's input to this listener for that time. onCreateActionMode adds the overlay and
 * saves the drawer's current input listener. onDestroyActionMode removes the overlay and puts that
 * listener back, so each create must be paired with a destroy.
 */
package com.quavaren.drau.activities.main;

import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.InputListener;

import java.lang.ref.WeakReference;

public abstract class LayoutOverlayActionMode extends InputListener implements
		ActionMode.Callback {

	private View mOverlay;
	private InputListener mOldInputListener;
	private WeakReference<DrauActivity> mDrau;

	public LayoutOverlayActionMode(final DrauActivity drau) {
		super(drau.getDrawer().getEnvironment(), drau.getDrawer());
		mDrau = new WeakReference<DrauActivity>(drau);
	}

	/**
	 * Called once in each onCreateActionMode; the returned view is added to the main layout and
	 * later removed by that same reference.
	 */
	public abstract View inflateView(LayoutInflater layoutInflater);

	public DrauActivity getDrau() {
		return mDrau.get();
	}

	public RelativeLayout getMainView() {
		return (RelativeLayout) mDrau.get().findViewById(R.id.mainlayout);
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {

		final LayoutInflater layoutInflater = mDrau.get().getLayoutInflater();
		mOverlay = inflateView(layoutInflater);
		getMainView().addView(mOverlay);

		// Hijack the input listener
		mOldInputListener = mDrau.get().getDrawer().getInputListener();
		mDrau.get().getDrawer().setInputListener(this);

		return true;
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode) {
		getMainView().removeView(mOverlay);
		mDrau.get().getDrawer().setInputListener(mOldInputListener);
	}
}
