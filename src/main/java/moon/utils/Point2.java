/*
 * Holds a 2d point as two fixed-point coordinates.
 */
package moon.utils;

// --------------------------------------------------------------
// Fixed point 2d coordinate.

public class Point2
{
	public Fixed x;
	public Fixed y;

	public Point2()
	{
		x = new Fixed();
		y = new Fixed();
	}

	public Point2( Fixed px, Fixed py )
	{
		// Copies the arguments, so later changes to px or py don't move this point.
		x = new Fixed( px );
		y = new Fixed( py );
	}
}
