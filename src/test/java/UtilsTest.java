/*
 * Checks the fixed-point maths in moon.utils. Fixed holds a real number as value / 65536, built
 * from a whole part and a fraction in ten-thousandths. The tests cover its arithmetic, rounding,
 * text, square root and quadratic roots, then Vec3 length, normalize and distance, and which edge
 * points Bounds contains.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import moon.utils.Bounds;
import moon.utils.Fixed;
import moon.utils.Point2;
import moon.utils.Vec3;

public class UtilsTest {

    /**
     * Converts the raw value to a real and allows 0.002 of error, for results such as square roots
     * that are not exact in 16.16.
     */
    static void assertNear(double expected, Fixed actual) {
        assertEquals(expected, actual.value / 65536.0, 0.002);
    }

    @Test
    public void fixedMultiplyAndDivideRescale() {
        // 1.5 is 98304 raw; times 2 must rescale back to 3 * 65536, not the raw product 98304 *
        // 131072.
        assertEquals(3 * 65536, new Fixed(1, 5000).multiply(new Fixed(2)).value);
        // 3 / 2 = 1.5, raw 98304.
        assertEquals(98304, new Fixed(3).divide(new Fixed(2)).value);
    }

    @Test
    public void fixedDecimalsRoundingAndText() {
        // The sign covers the fraction as well: whole -1 with 5000 gives -1.5, raw -98304.
        assertEquals(-98304, new Fixed(-1, 5000).value);
        // 1.5 rounds up to 2, 1.25 down to 1, and -1.25 to -1.
        assertEquals(2, new Fixed(1, 5000).round());
        assertEquals(1, new Fixed(1, 2500).round());
        assertEquals(-1, new Fixed(-1, 2500).round());
        // Fractions print as four digits and a whole number prints with none; whole 0 with 5000,
        // negated, still shows its minus sign.
        assertEquals("1.2500", new Fixed(1, 2500).toString());
        assertEquals("-0.5000", new Fixed(0, 5000).negate().toString());
        assertEquals("2", new Fixed(2).toString());
    }

    @Test
    public void fixedSquareRoot() {
        assertNear(2, new Fixed(4).sqrt());
        assertNear(1.4142, new Fixed(2).sqrt());
    }

    @Test
    public void quadraticRoots() {
        // x squared plus 1 has no real root, so the Vector is empty.
        assertEquals(0, Fixed.solveQuadratic(new Fixed(1), new Fixed(0), new Fixed(1)).size());
        // Equal roots are given once.
        Vector one = Fixed.solveQuadratic(new Fixed(100), new Fixed(0), new Fixed(0));
        assertEquals(1, one.size());
        assertNear(0, (Fixed) one.elementAt(0));
        // x squared minus 3x plus 2 is (x - 1)(x - 2); the roots come back 2 first, then 1.
        Vector two = Fixed.solveQuadratic(new Fixed(1), new Fixed(-3), new Fixed(2));
        assertEquals(2, two.size());
        assertNear(2, (Fixed) two.elementAt(0));
        assertNear(1, (Fixed) two.elementAt(1));
    }

    @Test
    public void vectorLengthNormalizeAndDistance() {
        Vec3 v = new Vec3(new Fixed(3), new Fixed(4), new Fixed(0));
        assertNear(5, v.length());
        // normalize changes v in place, giving 3/5 and 4/5.
        v.normalize();
        assertNear(0.6, v.x);
        assertNear(0.8, v.y);

        Vec3 a = new Vec3(new Fixed(1), new Fixed(1), new Fixed(1));
        Vec3 b = new Vec3(new Fixed(4), new Fixed(5), new Fixed(1));
        // The points are (3, 4, 0) apart, giving 5; the two asserts after this show distanceTo
        // leaves both vectors as they were.
        assertNear(5, a.distanceTo(b));
        assertEquals(new Fixed(4).value, b.x.value);
        assertEquals(new Fixed(1).value, a.x.value);
    }

    @Test
    public void boundsContainTheirEdges() {
        // The test points read these bounds as x from 1 to 3 and y from 2 to 4, edges included.
        Bounds bounds = new Bounds(new Fixed(1), new Fixed(2), new Fixed(3), new Fixed(4));
        assertTrue(bounds.contains(new Point2(new Fixed(1), new Fixed(4))));
        assertTrue(bounds.contains(new Point2(new Fixed(3), new Fixed(2))));
        // 3.0001 is just past the x edge and 1.9999 just below the y edge, so both fall outside.
        assertFalse(bounds.contains(new Point2(new Fixed(3, 1), new Fixed(3))));
        assertFalse(bounds.contains(new Point2(new Fixed(2), new Fixed(1, 9999))));
    }
}
