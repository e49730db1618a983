/*
 * Black-and-white adjustment mode: an overlay with contrast and luminosity seek bars drives one
 * BWBrush, which is the mode's only stroke. Each bar change is looked up in a map to find which
 * value moved, then updates the stored value and its label and passes both values to the brush.
 * When the action mode ends, the brush is handed to the drawer with addStroke. inflateView has to
 * run before any progress callback, because it fills the map and the label fields that the
 * callback reads.
 */
package com.quavaren.drau.activities.main;

import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.brushes.BWBrush;
import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BWActionMode extends LayoutOverlayActionMode implements ActionMode.Callback, SeekBar.OnSeekBarChangeListener{

	private TextView mSeekContrastText;
	private TextView mSeekLuminosityText;
	private SeekBar mSeekContrast;
	private SeekBar mSeekLuminosity;
	/**
	 * Filled in inflateView and read by onProgressChanged to tell the two bars apart. A bar
	 * missing from it would reach the switch as a null key and throw.
	 */
	private HashMap<SeekBar, Type> mSeekMap = new HashMap<SeekBar, BWActionMode.Type>();
	/**
	 * Single-element list returned by getCurrentStrokes. It holds the same brush that the sliders
	 * adjust and that onDestroyActionMode commits.
	 */
	private List<Stroke> mStrokeList = new ArrayList<Stroke>(1);
	
	int mContrast;
	int mLuminosity;

	private BWBrush mStroke;

	private enum Type {
		Contrast, Luminosity
	};
	
	public BWActionMode(DrauActivity drau) {
		super(drau);
		
		mContrast = 50;
		mLuminosity = 50;

		mStroke = new BWBrush(getDrau().getEnvironment());		
		mStrokeList.add(mStroke);
	}
	
	@Override
	public View inflateView(LayoutInflater inflater) {
		
		View overlay = inflater.inflate(R.layout.overlay_blackandwhite, null);
		mSeekContrastText = (TextView)overlay.findViewById(R.id.txt_contrast);
		mSeekContrast = (SeekBar)overlay.findViewById(R.id.seekbar_contrast);
		mSeekLuminosityText = (TextView)overlay.findViewById(R.id.txt_luminosity);
		mSeekLuminosity = (SeekBar)overlay.findViewById(R.id.seekbar_luminosity);
		mSeekMap.put(mSeekContrast, Type.Contrast);
		mSeekMap.put(mSeekLuminosity, Type.Luminosity);

		mSeekContrast.setOnSeekBarChangeListener(this);
		mSeekLuminosity.setOnSeekBarChangeListener(this);
		
		// Progress is set after the listener is attached, so the start values go through
		// onProgressChanged and reach the labels and the brush. The callback fires only when the
		// value differs from the bar's current one.
		mSeekContrast.setProgress(mContrast);
		mSeekLuminosity.setProgress(mLuminosity);
		
		return overlay;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);
		mode.setTitle(R.string.title_blackandwhite);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		// The brush is committed to the drawer only here, after every slider move has already been
		// applied to it.
		getDrau().getDrawer().addStroke(mStroke, true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		TextView txt = null;
		int progressTxt = 0;
		switch (mSeekMap.get(seekBar)) {
			case Contrast:
				txt = mSeekContrastText;
                // Contrast is stored relative to the bar's midpoint, but the label shows the raw
                // bar value. For example, progress 80 gives mContrast 30 and a label of 80.
                mContrast = progress-50;
                progressTxt = progress;
				break;
			case Luminosity:
				txt = mSeekLuminosityText;
				mLuminosity = progress;
                progressTxt = progress;
				break;

		}
		txt.setText(String.format("%d", progressTxt));
		
		// Both values go to the brush on every change, so moving one bar also resends the other's
		// last value.
		mStroke.adjustBW(mContrast, mLuminosity);
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	

	@Override
	public List<Stroke> getCurrentStrokes() {
		return mStrokeList ;
	}
	
	

}
