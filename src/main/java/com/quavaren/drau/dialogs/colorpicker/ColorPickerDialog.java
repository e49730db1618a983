/*
 * A dialog fragment that lets the user choose a color and alpha, or sample a color from the
 * drawing with an eyedropper. The constructor stores the activity, drawer, starting color and
 * alpha, and the result listener. onCreateView then builds the picker through init. OK reports the
 * picker's color and alpha to that listener, and Cancel only closes. The eyedropper sets the
 * drawer's COLORPICK effect with this dialog as its callback. effectStarted hides the dialog and
 * opens an action mode, effectGone applies the sampled color, reports it and closes, and
 * effectAborted finishes the action mode and closes.
 */
package com.quavaren.drau.dialogs.colorpicker;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Drawer;
import com.quavaren.drau.drawer.effects.EffectManager;

public class ColorPickerDialog extends DialogFragment implements
        ColorPickerView.OnColorChangedListener, View.OnClickListener, EffectManager.EffectCallback {
	private LayoutInflater mInflater;

	private ColorPickerView mColorPicker;

	private ColorPanelView mOldColor;
	private ColorPanelView mNewColor;

	private ImageButton mEyeDropper;

	private ColorPickerView.OnColorChangedListener mListener;

	/**
	 * Read only in init, so setEyedropperVisible has an effect only when called before the view is
	 * created.
	 */
	private boolean mEyeDropperVisible = true;
	/**
	 * Applied in init, and again by setAlphaSliderVisible once the picker view exists.
	 */
	private boolean mShowAlphaSlider = false;

	/**
	 * Set by effectStarted and cleared when the action mode is destroyed. effectAborted finishes
	 * it only while it is non-null.
	 */
	private ActionMode mCurrentAM = null;

	private ActionBarActivity mCaller;

	private Drawer mDrawer;

	private final int mInitialColor;

	private final int mInitialAlpha;

	/**
	 * Receives the final result from both the OK button and effectGone.
	 */
	private ColorChangedListener mColorChangedListener;

	public interface ColorChangedListener {
		public void onColorChanged(int color, int alpha);
	}

	public ColorPickerDialog(ActionBarActivity caller, int initialColor,
			int initialAlpha, Drawer drawer,
			ColorChangedListener colorChangedListener) {
		super();
		mCaller = caller;
		mDrawer = drawer;
		mInitialColor = initialColor;
		mInitialAlpha = initialAlpha;
		mColorChangedListener = colorChangedListener;
	}

	/**
	 * For the fragment manager, which rebuilds a shown dialog after a rotation. The caller and the
	 * listener do not come back with it, so onCreate closes the rebuilt dialog.
	 */
	public ColorPickerDialog() {
		super();
		mInitialColor = 0;
		mInitialAlpha = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mColorChangedListener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = inflater;
		return init(mInitialColor, mInitialAlpha);
	}

	private View init(int color, int alpha) {
		// Gives the dialog window 8 bits per channel, so the picker's gradients and translucent
		// colors are shown at full depth.
		getDialog().getWindow().setFormat(PixelFormat.RGBA_8888);
		View layout = mInflater
				.inflate(R.layout.dialog_color_picker, null);
		getDialog().setTitle(getResources().getString(R.string.select_color));
		mEyeDropper = (ImageButton) layout.findViewById(R.id.btn_color_picker);
		mColorPicker = (ColorPickerView) layout
				.findViewById(R.id.color_picker_view);
		mOldColor = (ColorPanelView) layout.findViewById(R.id.old_color_panel);
		mNewColor = (ColorPanelView) layout.findViewById(R.id.new_color_panel);

		// Padding the panel row left and right by the picker's rounded drawing offset lines the
		// panels up with the picker's drawn area; an offset of 12.6 pads 13 pixels on each side.
		mEyeDropper.setVisibility(mEyeDropperVisible ? View.VISIBLE : View.GONE);
		((LinearLayout) mOldColor.getParent()).setPadding(
				Math.round(mColorPicker.getDrawingOffset()), 0,
				Math.round(mColorPicker.getDrawingOffset()), 0);

		mColorPicker.setOnColorChangedListener(this);
		// Only the RGB channels of color are kept and the separate alpha replaces its alpha; color
		// 0x80FF0000 with alpha 255 becomes 0xFFFF0000.
		int argb = Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
		// The old panel keeps the starting color, while the new panel follows onColorChanged.
		mOldColor.setColor(argb);
		mColorPicker.setColor(argb, true);

		mColorPicker.setAlphaSliderVisible(mShowAlphaSlider);

		// Set onClickListeners
		mEyeDropper.setOnClickListener(this);

		Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads color and alpha back from the picker view, so the values reported are
				// whatever the user last set there.
				mColorChangedListener.onColorChanged(getColor(), getAlpha());
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Only the eyedropper is bound to this listener. The drawer's effect manager gets this
		// dialog as the EffectCallback whose methods below handle the outcome of the pick.
		mDrawer.getEffectManager().setEffect(EffectManager.Effect.COLORPICK, this);
	}

	public void setAlphaSliderVisible(boolean visible) {
		mShowAlphaSlider = visible;
		if (mColorPicker != null) {
			mColorPicker.setAlphaSliderVisible(mShowAlphaSlider);
		}
	}
	
	public void setEyedropperVisible(boolean visible) {
		mEyeDropperVisible = visible;
	}

	/**
	 * Valid only after onCreateView has run; before that mColorPicker is null.
	 */
	public int getColor() {
		return mColorPicker.getColor();
	}

	public int getAlpha() {
		return mColorPicker.getAlphaValue();
	}

	@Override
	public void onColorChanged(int color) {
		// Keeps the new-color panel in step with the picker, then forwards the color to the
		// optional mListener.
		mNewColor.setColor(color);

		if (mListener != null) {
			mListener.onColorChanged(color);
		}
	}

	/**
	 * The action mode shown while the dialog is hidden for sampling. When it is destroyed it
	 * clears the drawer's effect and forgets itself.
	 */
	private final class ColorPickActionMode implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mDrawer.getEffectManager().setEffect(null);
			mCurrentAM = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(R.string.title_select_color);
			// The title is set here, and false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}
	}

	@Override
	public void effectStarted() {
		// The dialog is hidden, not dismissed, because effectGone later writes into its views and
		// reads the result from the picker.
		getDialog().hide();
		mCurrentAM = mCaller.startSupportActionMode(new ColorPickActionMode());
	}

	@Override
	public void effectGone(int retColor) {
		// Old panel, picker and new panel all take the sampled color before it is reported, so
		// getColor returns the sampled value.
		mOldColor.setColor(retColor);
		mColorPicker.setColor(retColor);
		onColorChanged(retColor);
		mColorChangedListener.onColorChanged(getColor(), getAlpha());
		dismiss();
	}

	@Override
	public void effectAborted() {
		if (mCurrentAM != null) {
			mCurrentAM.finish();
		}
		dismiss();
	}
}
