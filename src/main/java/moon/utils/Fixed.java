package moon.utils;

import java.util.Vector;

// --------------------------------------------------------------
// Fixed point math class.

public class Fixed
{
	// Stored value is multiplied by 65536.
	public int value;

	public static Fixed ZERO = new Fixed( 0 );

	public Fixed()							{ value = 0; }
	public Fixed( Fixed n )					{ value = n.value; }
	/**
	 * Whole numbers are scaled into 16.16 form, so 3 becomes 196608.
	 */
	public Fixed( int n )					{ value = n * 65536; }
	public Fixed( int n, int decimal )		{ setDecimal( n, decimal ); }

	// -1 if negative, 1 if zero or positive.
	public int signum()						{ return (value >= 0) ? 1 : -1; }

	// assignment

	public void set( Fixed n )				{ value = n.value; }
	public void set( int n )				{ value = n * 65536; }

	/**
	 * decimal is in ten-thousandths and moves away from zero along with n's sign: (1, 2500) gives
	 * 1.25 and (-1, 5000) gives -1.5.
	 */
	public void setDecimal( int n, int decimal )
	{
		if ( n >= 0 && decimal > 0 )
			value = n * 65536 + decimal * 65536 / 10000;
		else
			value = n * 65536 - decimal * 65536 / 10000;
	}

	public int round()
	{
		// Adds one half, then shifts, which floors, so 1.5 (98304) rounds to 2 and -1.25 to -1.
		return ( value + 32768 ) >> 16;
	}

	// immediate

	public Fixed negate()				{ value = -value; return this; }

	public Fixed add( int n )			{ value += ( n * 65536 ); return this; }
	public Fixed subtract( int n )		{ value -= ( n * 65536 ); return this; }
	public Fixed multiply( int n )		{ value *= n; return this; }
	public Fixed divide( int n )		{ value /= n; return this; }

	// fixed

	public Fixed add( Fixed n )			{ value += n.value; return this; }
	public Fixed subtract( Fixed n )	{ value -= n.value; return this; }
	/**
	 * Widens to long so the product can't overflow before rescaling: 1.5 * 2.0 is 98304 * 131072 /
	 * 65536 = 196608 (3.0).
	 */
	public Fixed multiply( Fixed n )	{ value = (int)( ( (long)value * (long)n.value ) / 65536L ); return this; }
	/**
	 * Pre-scales the dividend in long: 3.0 / 2.0 is 196608 * 65536 / 131072 = 98304 (1.5).
	 */
	public Fixed divide( Fixed n )		{ value = (int)( ( (long)value * 65536L ) / (long)n.value ); return this; }

	public String toString()
	{
		String str = new String();
		// The sign is added separately because -0.5 has a whole part of 0.
		if ( value < 0 )
			str += "-";

		// Calculate the whole number portion.
		str += Math.abs( value / 65536 );

		// Now deal with the decimal portion.
		int mant = value % 65536;
		if ( mant < 0 )
			mant = -mant;

		// Four truncated decimals, and mant * 10000 stays below 2^31. 1.25 gives 2500 and prints
		// "1.2500". A zero fraction prints no point.
		int n = ( ( mant * 10000 ) / 65536 );

		if ( n > 999 )			str += ( "." + n );
		else if ( n > 99 )		str += ( ".0" + n );
		else if ( n > 9 )		str += ( ".00" + n );
		else if ( n > 0 )		str += ( ".000" + n );

		return str;
	}

	// statics

	public static Fixed max( Fixed a, Fixed b )
	{
		// Returns one of the arguments, not a copy. Ties return b.
		if ( a.value > b.value )
			return a;
		else
			return b;
	}

	public static Fixed min( Fixed a, Fixed b )
	{
		if ( a.value < b.value )
			return a;
		else
			return b;
	}

	// Ballpark sqrt (Newton iteration).
	public Fixed sqrt()
	{
		// Scale x range into fixed point range.

		long x = 65536;
		long dx;
		long f;

		// Newton steps on x*x - value start from 1.0 and stop once a step is within 1/65536. For
		// 4.0, x goes 1.0, 2.5, about 2.05, then on toward 2.0.
		do
		{
			f = ( x * x / 65536 ) - value;
			dx = ( f * 65536 / 2 / x );
			x = x - dx;
		}
		while ( dx > 1 || dx < -1 );

		value = (int)x;

		return this;
	}

	// Solve quadratic equation, returns Fixed vector.

	public static Vector solveQuadratic( Fixed a, Fixed b, Fixed c )
	{
		// Holds Fixed roots: none for a negative discriminant, and one when both roots come out
		// equal.
		Vector vector = new Vector();

		// Calculate discriminant.

		Fixed	discrim = new Fixed( b );	// b squared
		discrim.multiply( b );

		Fixed	x = new Fixed( 4 );			// 4ac
		x.multiply( a );
		x.multiply( c );

		discrim.subtract( x );

		// If no real roots (won't bother dealing with imaginary numbers).

		if ( discrim.value < 0 )
		{
			return vector;
		}

		Fixed	denominator = new Fixed( a );
		denominator.multiply( 2 );					// a * 2

		// Calculate two roots.

		discrim.sqrt();

		Fixed	root1 = new Fixed( b );
		root1.negate();								// -b + discrim
		root1.add( discrim );
		root1.divide( denominator );				// (-b + discrim) / (2*a)
		vector.addElement( root1 );

		Fixed	root2 = new Fixed( b );
		root2.negate();								// -b - discrim
		root2.subtract( discrim );
		root2.divide( denominator );				// (-b - discrim) / (2*a)

		if ( root1.value != root2.value )			// add second root if not equal to the first root.
		{
			vector.addElement( root2 );
		}

		return vector;
	}
}
