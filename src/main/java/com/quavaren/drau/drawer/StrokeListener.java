package com.quavaren.drau.drawer;

import com.quavaren.drau.drawer.brushes.Stroke;

/**
 * Interface for anyone interested in strokes.
 */
public interface StrokeListener {

    /**
     * Called on each pointer down, before the stroke has any later points.
     */
    public void strokeStarted();
    
    /**
     * Called once per finished stroke; mirror strokes arrive as separate calls.
     */
    public void newStrokeReady(Stroke s);
    
}
