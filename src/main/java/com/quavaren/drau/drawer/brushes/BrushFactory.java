/*
 * Maps each brush TYPE to its description string resource, its icon drawable and a new Stroke
 * instance. DRAWABLE_BRUSHES lists the drawing types in order, while the special types have no
 * description or icon case here. Lookups without a case fall back to app-wide resources, and
 * getBrush falls back to Config.DEFAULT_BRUSH.
 */
package com.quavaren.drau.drawer.brushes;

import android.util.Log;

import com.quavaren.drau.Config;
import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

public class BrushFactory {
	private static final String TAG = "Environment";
	
	/**
	 * The first six are special-purpose brushes with no icon or description case below; the
	 * remaining twelve are drawing brushes, each also listed in DRAWABLE_BRUSHES.
	 */
	public enum TYPE {
		// Special
		COMBINED, BITMAP, ERASER, COLORIZER, HSV, BLACKANDWHITE,
		
		// Drawing
		PLAIN_BRUSH, SOFT_BRUSH, WATERCOLOR, NEON, SPRAY, SKETCH, SKETCH2, FUR, CIRCLE, WEBBY, STRIPED, DASHED
	}
	
	/**
	 * Adding a TYPE here also needs cases in getDescription and getDrawable, or it gets the
	 * fallback resources.
	 */
	public static final TYPE[] DRAWABLE_BRUSHES = {TYPE.PLAIN_BRUSH, TYPE.SOFT_BRUSH, TYPE.WATERCOLOR, TYPE.NEON, TYPE.SPRAY, TYPE.SKETCH, TYPE.SKETCH2, TYPE.FUR, TYPE.CIRCLE, TYPE.WEBBY, TYPE.STRIPED, TYPE.DASHED};

	
	/**
	 * Returns a string resource id; every type outside the twelve drawing brushes, ERASER
	 * included, falls through to the app name.
	 */
	public static int getDescription(TYPE brush) {
		switch(brush) {
		case PLAIN_BRUSH:
			return PlainBrush.getDescription();

		case SOFT_BRUSH:
			return SoftBrush.getDescription();

		case WATERCOLOR:
			return WaterColorBrush.getDescription();

		case NEON:
			return NeonBrush.getDescription();

		case SPRAY:
			return SprayBrush.getDescription();
			
		case SKETCH:
			return SketchBrush.getDescription();
			
		case SKETCH2:
			return Sketch2Brush.getDescription();
			
		case FUR:
			return FurBrush.getDescription();
			
		case CIRCLE:
			return CircleBrush.getDescription();
			
		case WEBBY:
			return WebbyBrush.getDescription();
			
		case STRIPED:
			return StripedBrush.getDescription();

		case DASHED:
			return DashedBrush.getDescription();

		default:
			return R.string.app_name;
		}
	}
	
	/**
	 * Returns a drawable resource id, with the launcher icon for any type that has no case.
	 */
	public static int getDrawable(TYPE brush) {
		switch(brush) {
		case PLAIN_BRUSH:
			return PlainBrush.getDrawable();

		case SOFT_BRUSH:
			return SoftBrush.getDrawable();

		case WATERCOLOR:
			return WaterColorBrush.getDrawable();

		case NEON:
			return NeonBrush.getDrawable();

		case SPRAY:
			return SprayBrush.getDrawable();
			
		case SKETCH:
			return SketchBrush.getDrawable();
			
		case SKETCH2:
			return Sketch2Brush.getDrawable();
			
		case FUR:
			return FurBrush.getDrawable();
			
		case CIRCLE:
			return CircleBrush.getDrawable();
			
		case WEBBY:
			return WebbyBrush.getDrawable();
			
		case STRIPED:
			return StripedBrush.getDrawable();

		case DASHED:
			return DashedBrush.getDrawable();

		default:
			return R.drawable.ic_launcher;
		}
	}
	
	/**
	 * Every TYPE has a case here, so the default branch is reached only if a new enum value is
	 * added without one.
	 */
	public static Stroke getBrush(Environment environment, TYPE brush) {
		switch (brush) {
		case PLAIN_BRUSH:
			return new PlainBrush(environment);
			
		case SOFT_BRUSH:
			return new SoftBrush(environment);
			
		case WATERCOLOR:
			return new WaterColorBrush(environment);
			
		case NEON:
			return new NeonBrush(environment);
			
		case SPRAY:
			return new SprayBrush(environment);
			
		case SKETCH:
			return new SketchBrush(environment);
			
		case SKETCH2:
			return new Sketch2Brush(environment);
			
		case FUR:
			return new FurBrush(environment);
			
		case CIRCLE:
			return new CircleBrush(environment);
			
		case WEBBY:
			return new WebbyBrush(environment);
			
		case STRIPED:
			return new StripedBrush(environment);
			
		case DASHED:
			return new DashedBrush(environment);
			
		case COMBINED:
			return new CombinedBrush(environment);
			
		case BITMAP:
			return new BitmapBrush(environment);

		case COLORIZER:
			return new ColorizerBrush(environment);

		case HSV:
			return new HSVBrush(environment);
			
		case BLACKANDWHITE:
			return new BWBrush(environment);
			
		case ERASER:
			return new Eraser(environment);
			
		default:
			Log.e(TAG, "Unsupported brush " + brush);
			// Recurses with the configured default; this ends only if Config.DEFAULT_BRUSH has its
			// own case above.
			return BrushFactory.getBrush(environment, Config.DEFAULT_BRUSH);
		}
	}
}
