/*
 * Concrete path brush that adds only its icon and label resource IDs and its factory type;
 * drawing, point filtering and corner smoothing all come unchanged from PathBrush.
 */
package com.quavaren.drau.drawer.brushes;

import com.quavaren.drau.R;
import com.quavaren.drau.drawer.Environment;

public class PlainBrush extends PathBrush {

    public PlainBrush(Environment environment) {
        super(environment);
    }

    public static int getDrawable() {
        return R.drawable.brush_plain;
    }

    public static int getDescription() {
        return R.string.brush_plain;
    }

    @Override
    public BrushFactory.TYPE getType() {
        return BrushFactory.TYPE.PLAIN_BRUSH;
    }
}
