/*
 * Picks points uniformly over a disc from one static java.util.Random shared by every caller, so
 * no instance or setup is needed.
 */
package com.quavaren.drau.utils;

import com.quavaren.drau.drawer.Point;

/**
 * Random points for the spray brush.
 */
public class Random {
	private static final java.util.Random sRandom = new java.util.Random();

	/**
	 * @return a point spread evenly over the disc of the given radius around (x, y)
	 */
	public static Point randomPointInCircle(int x, int y, int radius) {
		// The square root spreads the points evenly over the area, not bunched at the centre. The
		// casts round toward zero, so the point never leaves the circle.
		final double r = radius * Math.sqrt(sRandom.nextDouble());
		// The angle is uniform over [0, 2π), so every direction is equally likely.
		final double angle = sRandom.nextDouble() * 2 * Math.PI;
		return new Point(x + (int) (r * Math.cos(angle)), y + (int) (r * Math.sin(angle)));
	}
}
