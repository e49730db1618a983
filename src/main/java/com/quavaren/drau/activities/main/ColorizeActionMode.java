/*
 * Colour filter mode: a single seek bar in an overlay sets a ColorizerBrush, which is this mode's
 * only stroke. The brush is given to the drawer with addStroke when the action mode is destroyed.
 * inflateView attaches the listener before setting progress to 50, so the starting value reaches
 * the label and the brush through onProgressChanged.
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
import com.quavaren.drau.drawer.brushes.ColorizerBrush;
import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.ArrayList;
import java.util.List;

public class ColorizeActionMode extends LayoutOverlayActionMode implements ActionMode.Callback, SeekBar.OnSeekBarChangeListener{

	private TextView mSeekText;
	private SeekBar mSeekBar;
	/**
	 * Single-element list returned by getCurrentStrokes. It holds the brush that the bar adjusts
	 * and that is committed when the mode closes.
	 */
	private List<Stroke> mStrokeList = new ArrayList<Stroke>(1);
	
	private ColorizerBrush mStroke;
	
	public ColorizeActionMode(DrauActivity drau) {
		super(drau);
		mStroke = new ColorizerBrush(getDrau().getEnvironment());		
		mStrokeList.add(mStroke);
	}
	
	@Override
	public View inflateView(LayoutInflater inflater) {
		
		View overlay = inflater.inflate(R.layout.overlay_colorize, null);
		mSeekText = (TextView)overlay.findViewById(R.id.txt_color);
		mSeekBar = (SeekBar)overlay.findViewById(R.id.seekbar_color);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Set after the listener is attached, so the change fires onProgressChanged, provided 50
		// differs from the bar's current value.
		mSeekBar.setProgress(50);
		
		return overlay;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);
		mode.setTitle(R.string.title_color_filter);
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
		// The adjusted brush reaches the drawer only at this point, once the mode has closed.
		getDrau().getDrawer().addStroke(mStroke, true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label maps progress/100 onto 360 degrees, and the int cast truncates. Progress 25
		// shows 90; progress 33 gives 118.8 and shows 118.
		int progressTxt = (int) ((progress / 100f) * 360f);
		mSeekText.setText(String.format("%d", progressTxt));
		// The brush receives the raw progress, not the degree value shown in the label.
		mStroke.adjustColor(progress);
		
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
