package com.quavaren.drau.drawer.brushes;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

public class Eraser extends PathBrush {
	public Eraser(Environment environment) {
		super(environment);
	}
	
	/**
	 * Erasing paints the background color at full opacity. CombinedBrush changes it to a CLEAR
	 * transfer mode.
	 */
	@Override
	public int getColor() {
		return getEnvironment().getBackgroundColor();
	}
	
	@Override
	public int getAlpha() {
		return 255;
	}
	
	public static int getDescription() {
		return R.string.brush_eraser;
	}
	
	@Override
	public BrushFactory.TYPE getType() {
		return BrushFactory.TYPE.ERASER;
	}
}
