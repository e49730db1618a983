/*
 * Key strings, prefixed with the app package, for passing colour, brush, brush size, save file and
 * requested action values.
 */
package com.quavaren.drau.activities;

public class DrauIntent {
    public final static String COLOR_SELECTION = "com.quavaren.drau.color";
    public final static String BRUSH_SELECTION = "com.quavaren.drau.brush";
    public final static String BRUSH_SIZE_SELECTION = "com.quavaren.drau.brush_size";
    public final static String SAVE_FILE = "com.quavaren.drau.save_file";
    public final static String REQUEST_ACTION = "com.quavaren.drau.action";
}
