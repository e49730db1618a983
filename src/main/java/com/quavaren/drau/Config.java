/*
 * Compile-time constants shared across the app: debug and feature switches, ad and analytics
 * settings, the format for saving bitmaps, and the starting background colour, brush colour, size,
 * alpha and brush type.
 */
package com.quavaren.drau;

import android.graphics.Bitmap;

import com.google.ads.AdRequest;
import com.quavaren.drau.drawer.brushes.BrushFactory;

public class Config {

	public static final boolean DEVMODE = false;
	public static final boolean DEBUG = false;
	public static final boolean ENABLE_KALMAN_FILTER = false;
	public static final boolean DRAW_DEBUG = false;

	public static final String ANALYTICS_UA = "YOUR_ANALYTICS_UA";
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	public static final String[] ADMOB_IGNORE = {
		AdRequest.TEST_EMULATOR
	};
	public static final int BRUSH_MAX_LIST_SIZE=10;
	
	public static final float ADMOB_VIEW_ALPHA = 0.65f;
	
	public static final Bitmap.CompressFormat BITMAP_SAVE_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * If this is passed to Bitmap.compress with PNG, it has no effect, because PNG is lossless.
     */
    public static final int BITMAP_SAVE_QUALITY = 95;
    
    /**
     * These are packed ARGB values: 0xFFFFFFFF is opaque white and 0xFF000000 is opaque black.
     */
    public static final int DEFAULT_BG_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_BRUSH_COLOR = 0xFF000000;
    public static final int DEFAULT_BRUSH_SIZE = 3;
    public static final int DEFAULT_ALPHA = 255;
    public static final BrushFactory.TYPE DEFAULT_BRUSH = BrushFactory.TYPE.PLAIN_BRUSH;

}
