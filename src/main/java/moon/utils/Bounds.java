/*
 * Holds an axis-aligned rectangle as two fixed-point corner points and tests whether a point lies
 * inside it.
 */
package moon.utils;

// --------------------------------------------------------------
// Fixed point 2d bounding rectangle.

public class Bounds
{
	public Point2 min;	// low left.
	public Point2 max;	// high right.

	public Bounds()
	{
		min = new Point2();
		max = new Point2();
	}

	public Bounds( Fixed minx, Fixed miny, Fixed maxx, Fixed maxy )
	{
		min = new Point2( minx, miny );
		max = new Point2( maxx, maxy );
	}

	/**
	 * Edges count as inside: a point with x exactly equal to max.x still passes every test.
	 */
	public boolean contains( Point2 pt )
	{
		if ( pt.x.value < min.x.value ) return false;
		if ( pt.x.value > max.x.value ) return false;
		if ( pt.y.value < min.y.value ) return false;
		if ( pt.y.value > max.y.value ) return false;
		return true;
	}
}
