package com.quavaren.drau.drawer;

import android.view.View;

import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.List;

/**
 * Input listener that manages strokes and invalidates shapes.
 */
public abstract class InputListener implements View.OnTouchListener {
    
    /**
     * The arguments are unused here; subclasses keep their own references.
     */
    public InputListener(Environment env, Drawer drawer) {
        
    }

    /**
     * Implement to guarantee thread-safe and complete copy of current on-screen strokes.
     * @return Copy of the strokes currently on screen, or empty list if none.
     */
    public abstract List<Stroke> getCurrentStrokes();
}
