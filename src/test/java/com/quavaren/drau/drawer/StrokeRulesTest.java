/*
 * Checks rules that need no activity: Point equality, distance and slope; random points in a
 * circle; the Kalman filter's first correction and its tracking of steady motion; and which
 * strokes the Environment keeps, with its bounded undo history. environment builds the model on a
 * bare SurfaceView, and stroke feeds coordinate pairs into a stroke from buildStroke, each point
 * with a third value of 1.
 */
package com.quavaren.drau.drawer;

import static org.junit.Assert.*;

import android.view.SurfaceView;

import com.quavaren.drau.drawer.brushes.Stroke;
import com.quavaren.drau.testing.CanvasSurfaceShadow;
import com.quavaren.drau.utils.KalmanFilter;
import com.quavaren.drau.utils.Random;

import Jama.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeRulesTest {

    /** Its drawer has a 100x80 bitmap, no loop. */
    private static Environment environment() {
        Environment env = new Environment(new SurfaceView(RuntimeEnvironment.getApplication()), false);
        env.getDrawer().initBitmap(100, 80);
        return env;
    }

    /**
     * An empty xy gives a stroke with no points, which addStroke refuses.
     */
    private static Stroke stroke(Environment env, int... xy) {
        Stroke s = env.buildStroke();
        for (int i = 0; i < xy.length; i += 2) {
            s.addPoint(xy[i], xy[i + 1], 1f);
        }
        return s;
    }

    @Test
    public void pointsCompareByCoordinatesAndMeasureDistanceAndSlope() {
        // A 3-4-5 triangle: dx 3 and dy 4 give 5. From (2, 0) to (0, 1) the slope is 1 / -2 =
        // -0.5, and equal x gives an infinite slope.
        assertEquals(5.0, Point.distance(new Point(1, 1), new Point(4, 5)), 1e-9);
        assertEquals(-0.5, Point.slopeCoefficient(new Point(2, 0), new Point(0, 1)), 1e-9);
        assertTrue(Double.isInfinite(Point.slopeCoefficient(new Point(3, 0), new Point(3, 7))));
        // Equality depends only on x and y; the third constructor argument is ignored.
        assertEquals(new Point(3, 4, 0.2f), new Point(3, 4, 0.9f));
        assertNotEquals(new Point(3, 4), new Point(4, 3));
        Set<Point> set = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            set.add(new Point(i % 10, i % 7, i));
        }
        // Since 10 and 7 have no common factor, i % 10 and i % 7 cover all 70 pairs within 200
        // steps, so the set holds 70 points whatever their third values.
        assertEquals(70, set.size());
    }

    @Test
    public void randomPointsFillTheCircleAndStayInside() {
        // With radius 0 the centre itself is returned.
        assertEquals(new Point(7, -3), Random.randomPointInCircle(7, -3, 0));
        Set<Point> seen = new HashSet<>();
        double farthest = 0;
        for (int i = 0; i < 3000; i++) {
            Point p = Random.randomPointInCircle(50, 40, 12);
            double d = Point.distance(p, new Point(50, 40));
            assertTrue(d <= 12);
            farthest = Math.max(farthest, d);
            seen.add(p);
        }
        // The circle of radius 12 holds about 450 integer points; more than 200 distinct points,
        // with one at least 10 out, show the draws reach across the disc and do not bunch at the
        // centre.
        assertTrue(farthest >= 10 && seen.size() > 200);
    }

    @Test
    public void kalmanFilterBlendsMeasurementsAndTracksConstantVelocity() {
        double dt = 0.1, accel = 50, noise = 9;
        KalmanFilter kf = KalmanFilter.buildKF(dt, accel, noise);
        // The state is four rows, read below as x, x velocity, y; the measurement is two rows, x
        // and y.
        kf.setX(new Matrix(4, 1));
        kf.predict();
        kf.correct(new Matrix(new double[][] {{10}, {0}}));
        // One step from P = I: Pxx = 1 + dt^2 + q dt^3/3 and Pvx = dt + q dt^2/2.
        double pxx = 1 + dt * dt + accel * dt * dt * dt / 3;
        double pvx = dt + accel * dt * dt / 2;
        // The position gain is pxx / (pxx + noise). With dt 0.1, accel 50 and noise 9, pxx = 1 +
        // 0.01 + 0.05 / 3, about 1.0267, so a measurement of 10 moves x to about 1.024.
        assertEquals(10 * pxx / (pxx + noise), kf.getX().get(0, 0), 1e-9);
        assertEquals(10 * pvx / (pxx + noise), kf.getX().get(1, 0), 1e-9);

        kf = KalmanFilter.buildKF(dt, accel, noise);
        kf.setX(new Matrix(new double[][] {{100}, {0}, {50}, {0}}));
        // The measurements move at 30 and -20 per unit of time; 200 steps of 0.1 reach t = 20,
        // where x = 100 + 600 = 700 and y = 50 - 400 = -350, and the filter must lock onto both
        // position and velocity.
        for (int k = 1; k <= 200; k++) {
            kf.predict();
            kf.correct(new Matrix(new double[][] {{100 + 30 * k * dt}, {50 - 20 * k * dt}}));
        }
        assertEquals(700, kf.getX().get(0, 0), 0.1);
        assertEquals(30, kf.getX().get(1, 0), 0.5);
        assertEquals(-350, kf.getX().get(2, 0), 0.1);
    }

    @Test
    public void strokesAreKeptOnlyWhenAPointIsOnTheBitmap() {
        Environment env = environment();
        assertFalse(env.addStroke(stroke(env)));
        // The bitmap is 100x80, and a stroke is kept when any point lies within 0..100 and 0..80,
        // edges included. x -1 or 101, and y -1 or 81, are outside, so these strokes are refused;
        // (100, 80) and (0, 40) are on the edge and kept.
        assertFalse(env.addStroke(stroke(env, -1, 40, -30, 10)));
        assertFalse(env.addStroke(stroke(env, 101, 40, 150, 79)));
        assertFalse(env.addStroke(stroke(env, 50, -1, 50, 81)));
        assertEquals(0, env.getStrokesCount());
        assertTrue(env.addStroke(stroke(env, 100, 80)));
        assertTrue(env.addStroke(stroke(env, -40, 40, 0, 40)));
        // With true as the second argument, addStroke keeps a stroke even when all its points are
        // off the bitmap.
        assertTrue(env.addStroke(stroke(env, 500, 500), true));
        assertEquals(3, env.getStrokesCount());
    }

    @Test
    public void undoReachesBackNineStrokesAndANewStrokeDropsRedo() {
        Environment env = environment();
        assertFalse(env.undoStroke() || env.redoStroke());
        for (int i = 0; i < 12; i++) {
            assertTrue(env.addStroke(stroke(env, 5 * i, 10, 5 * i, 70)));
        }
        // Of 12 strokes added, only the 9 most recent are counted.
        assertEquals(9, env.getStrokesCount());
        for (int i = 0; i < 9; i++) {
            assertTrue(env.undoStroke());
        }
        assertFalse(env.undoStroke());
        // Nine undos empty the history, but the drawing is still not empty: the three oldest
        // strokes lie beyond undo's reach.
        assertFalse(env.isEmpty());
        assertTrue(env.redoStroke() && env.redoStroke());
        assertEquals(2, env.getStrokesCount());
        assertTrue(env.addStroke(stroke(env, 1, 1, 9, 9)));
        // Adding a stroke after undo drops the redo history: two redone plus the new stroke give
        // 3.
        assertFalse(env.redoStroke());
        assertEquals(3, env.getStrokesCount());
    }
}
