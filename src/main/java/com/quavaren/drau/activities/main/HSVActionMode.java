/*
 * HSV adjustment mode: hue, saturation and value seek bars in an overlay drive one HSVBrush, which
 * is the mode's only stroke. Each bar change is looked up in a map to find which component moved,
 * then stores the raw progress, shows a scaled label, and passes all three stored values to the
 * brush. The brush is committed to the drawer with addStroke when the action mode is destroyed.
 * inflateView has to run first, because it fills the map and label fields that onProgressChanged
 * reads.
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
import com.quavaren.drau.drawer.brushes.HSVBrush;
import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HSVActionMode extends LayoutOverlayActionMode implements ActionMode.Callback, SeekBar.OnSeekBarChangeListener{

	private TextView mSeekHText;
	private TextView mSeekSText;
	private TextView mSeekVText;
	private SeekBar mSeekH;
	private SeekBar mSeekS;
	private SeekBar mSeekV;
	/**
	 * Filled in inflateView and read by onProgressChanged to tell the three bars apart. A bar
	 * missing from it would reach the switch as a null key and throw.
	 */
	private HashMap<SeekBar, Type> mSeekMap = new HashMap<SeekBar, HSVActionMode.Type>();
	private List<Stroke> mStrokeList = new ArrayList<Stroke>(1);
	
	/**
	 * Raw bar progress for each component, kept so that every change can resend all three to the
	 * brush.
	 */
	int mH;
	int mS;
	int mV;

	private HSVBrush mStroke;
	
	private enum Type {
		H, S, V, 
	};
	
	public HSVActionMode(DrauActivity drau) {
		super(drau);
		
		mH = 50;
		mS = 50;
		mV = 50;

		mStroke = new HSVBrush(getDrau().getEnvironment());		
		mStrokeList.add(mStroke);
	}
	
	@Override
	public View inflateView(LayoutInflater inflater) {
		
		View overlay = inflater.inflate(R.layout.overlay_hsv, null);
		mSeekHText = (TextView)overlay.findViewById(R.id.txt_hue);
		mSeekH = (SeekBar)overlay.findViewById(R.id.seekbar_hue);
		mSeekSText = (TextView)overlay.findViewById(R.id.txt_sat);
		mSeekS = (SeekBar)overlay.findViewById(R.id.seekbar_sat);
		mSeekVText = (TextView)overlay.findViewById(R.id.txt_val);
		mSeekV = (SeekBar)overlay.findViewById(R.id.seekbar_val);
		mSeekMap.put(mSeekH, Type.H);
		mSeekMap.put(mSeekS, Type.S);
		mSeekMap.put(mSeekV, Type.V);
		mSeekH.setOnSeekBarChangeListener(this);
		mSeekS.setOnSeekBarChangeListener(this);
		mSeekV.setOnSeekBarChangeListener(this);
		
		// Progress is set after the listeners are attached, so each start value reaches its label
		// and the brush through onProgressChanged, provided it differs from the bar's current
		// value.
		mSeekH.setProgress(mH);
		mSeekS.setProgress(mS);
		mSeekV.setProgress(mV);
		
		return overlay;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);
		mode.setTitle(R.string.title_hsv);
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
		// The brush, with every slider change already applied, is handed to the drawer only when
		// the mode closes.
		getDrau().getDrawer().addStroke(mStroke, true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		TextView txt = null;
		int progressTxt = 0;
		switch (mSeekMap.get(seekBar)) {
			case H:
				txt = mSeekHText;
				mH = progress;
				// The hue label maps progress/100 onto 360 degrees and shifts it down by 180.
				// Progress 75 shows 90, progress 0 shows -180, and progress 1 gives -176.4, which
				// the cast truncates to -176.
				progressTxt = (int) (((progress / 100f) * 360f) - 180f);
				break;
			case S:
				txt = mSeekSText;
				mS = progress;
				// The saturation and value labels show double the progress; for example, progress
				// 30 shows 60.
				progressTxt = progress * 2;
				break;
			case V:
				txt = mSeekVText;
				mV = progress;
				progressTxt = progress * 2;
				break;
				
		}
		txt.setText(String.format("%d", progressTxt));
		
		// The brush gets the raw progress values, not the scaled label numbers.
		mStroke.adjustHSV(mH, mS, mV);
		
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
