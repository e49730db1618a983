/*
 * Records a stroke as distinct points and draws each one as a dot instead of a path. addPoint
 * stores each new point both in a synchronized set and in a pending queue. intermediateDraw drains
 * the queue, so it draws only points not drawn yet, while repaint redraws every stored point from
 * the set.
 */
package com.quavaren.drau.drawer.brushes;

import android.graphics.Canvas;

import com.quavaren.drau.drawer.Environment;
import com.quavaren.drau.drawer.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides a Brush that only draws individual points
 * 
 */
public abstract class PointBrush extends Stroke {

    /**
     * Holds points waiting for intermediateDraw; each one is drawn once there and then removed.
     */
    private Queue<Point> mPointQueue = null;

    // No duplicate points
    private final Set<Point> mPoints = Collections.synchronizedSet(new HashSet<Point>());

    public PointBrush(Environment environment) {
        super(environment);

        mPointQueue = new LinkedBlockingQueue<Point>();
    }

    @Override
    public void addPoint(int x, int y, float pressure) {
        Point p = new Point(x, y);

        // The check and the add run under one lock, so two equal points cannot both pass the check
        // and be queued twice.
        synchronized (mPoints) {
            if (!mPoints.contains(p)) {
                // New point
                mPoints.add(p);
                mPointQueue.add(p);
            }
        }
    }

    @Override
    public Collection<Point> getPoints() {
        synchronized (mPoints) {
            return new ArrayList<Point>(mPoints);
        }
    }

    @Override
    public void repaint(Canvas canvas) {
        canvas.save();
        for (Point p : getPoints()) {
            canvas.drawPoint(p.x, p.y, getPaint());
        }

        canvas.restore();
    }

    @Override
    public void drawCurrent(Canvas canvas) {
        // Don't draw anything
    }

    @Override
    public void intermediateDraw(Canvas canvas) {
        super.intermediateDraw(canvas);

        while (!mPointQueue.isEmpty()) {
            final Point p = mPointQueue.remove();
            canvas.drawPoint(p.x, p.y, getPaint());
        }
    }
}
