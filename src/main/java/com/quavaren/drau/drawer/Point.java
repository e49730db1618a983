package com.quavaren.drau.drawer;

/**
 * A touch point in bitmap coordinates, with the pressure it was made with. Two points are equal
 * when their coordinates are; the pressure is left out.
 */
public class Point {
	public final int x;
	public final int y;
	public final float pressure;

	public Point(int x, int y) {
		this(x, y, 1.0f);
	}

	public Point(int x, int y, float pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

	public static double distance(Point p1, Point p2) {
		return Math.hypot(p2.x - p1.x, p2.y - p1.y);
	}

	/**
	 * Slope dy/dx of the line from p1 to p2: infinite for a vertical line, NaN for a single point.
	 */
	public static double slopeCoefficient(Point p1, Point p2) {
		return ((double) (p2.y - p1.y)) / (p2.x - p1.x);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
