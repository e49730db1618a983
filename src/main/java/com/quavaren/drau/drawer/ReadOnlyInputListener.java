package com.quavaren.drau.drawer;

import android.view.MotionEvent;
import android.view.View;

import com.quavaren.drau.drawer.brushes.Stroke;

import java.util.Arrays;
import java.util.List;

/**
 * A class that does nothing and never initiates a draw action.
 */
public class ReadOnlyInputListener extends InputListener {
    
    public ReadOnlyInputListener (Environment env, Drawer drawer) {
        super(env, drawer);
    }
    
    /**
     * An empty, fixed-size list shared by every instance; it cannot be added to.
     */
    private static final List<Stroke> sStrokeList = Arrays.asList(new Stroke[] {});
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Just drop all events
        return true;
    }

    @Override
    public List<Stroke> getCurrentStrokes() {
        return sStrokeList;
    }

}
