/*
 * Provides a 3d vector of fixed-point components with in-place add, subtract, scale and normalize,
 * and length and distance built on Fixed multiply and its approximate sqrt.
 */
package moon.utils;

// --------------------------------------------------------------
// Fixed point 3d vector.

public class Vec3
{
	public Fixed x;
	public Fixed y;
	public Fixed z;

	public Vec3()
	{
		x = new Fixed();
		y = new Fixed();
		z = new Fixed();
	}

	public Vec3( Vec3 v )
	{
		x = new Fixed( v.x );
		y = new Fixed( v.y );
		z = new Fixed( v.z );
	}

	public Vec3( Fixed px, Fixed py, Fixed pz )
	{
		x = new Fixed( px );
		y = new Fixed( py );
		z = new Fixed( pz );
	}

	public void set( Fixed px, Fixed py, Fixed pz )
	{
		x = new Fixed( px );
		y = new Fixed( py );
		z = new Fixed( pz );
	}

	/**
	 * Squares each component with Fixed multiply, which rescales, then takes the root: (3,4,0)
	 * gives 9+16=25 and about 5.
	 */
	public Fixed length()
	{
		Fixed	len = new Fixed( x );
		len.multiply( x );

		Fixed	tmp = new Fixed( y );
		tmp.multiply( y );
		len.add( tmp );

		tmp.set( z );
		tmp.multiply( z );
		len.add( tmp );
		len.sqrt();
		return len;
	}

	/**
	 * A zero length reaches Fixed.divide as a zero divisor and throws ArithmeticException.
	 */
	public Vec3 normalize()
	{
		Fixed	len = length();
		x.divide( len );
		y.divide( len );
		z.divide( len );
		return this;
	}

	public Fixed distanceTo( Vec3 v )
	{
		// Subtracts on a copy so this vector stays unchanged.
		Vec3	vrel = new Vec3( v );
		vrel.x.subtract( x );
		vrel.y.subtract( y );
		vrel.z.subtract( z );

		return vrel.length();
	}

	public void subtract( Vec3 v )
	{
		x.subtract( v.x );
		y.subtract( v.y );
		z.subtract( v.z );
	}

	public void add( Vec3 v )
	{
		x.add( v.x );
		y.add( v.y );
		z.add( v.z );
	}

	public void scale( Fixed f )
	{
		x.multiply( f );
		y.multiply( f );
		z.multiply( f );
	}
}
