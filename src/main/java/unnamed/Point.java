/*
 * Integer x/y pair; equals compares coordinates with another Point.
 */
package unnamed;

public class Point {

	public boolean equals(Object o) {
		if (o instanceof Point) {
			Point other = (Point) o;
			return other.x == x && other.y == y;
		}
		return super.equals(o);
	}

	public int x, y;
}
