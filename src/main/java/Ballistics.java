import moon.utils.Fixed;
import moon.utils.Point2;

/**
 * Static perspective table. configure must run before solveBounds, and before Autopilot reads
 * offset, remainder, doubleUnit, halfMargin, lowSpeed or maxSpeed, because these stay null until
 * then.
 */
public class Ballistics {

    public static final Fixed unitScale = new Fixed(10, 9700);
    public static final Fixed margin = new Fixed(23, 7700);

    public static Fixed maxSpeed;
    public static Fixed halfMargin;
    public static Fixed lowSpeed;
    public static Fixed offset;
    public static Fixed doubleUnit;
    public static Fixed remainder;

    private static int halfWidth;
    private static int halfHeight;
    private static int width;

    private static Fixed basisOne;
    private static Fixed basisZero;
    private static Fixed basisThird;

    private static Fixed zeroTrim;
    private static Fixed oneTrim;
    private static Fixed thirdTrim;

    private static Fixed farLeft;
    private static Fixed farRight;
    private static Fixed farTop;

    public static final Fixed one = new Fixed(1, 0);

    private static Fixed leftTop;
    private static Fixed rightTop;
    private static Fixed tailY;

    public static void configure(int depth, int baseLeftY, int baseRightY, int count,
                                 int phase, int lap, int shift, int turn,
                                 int pan, int tilt, int score1, int score0,
                                 int rectWidth, int rectHeight) {

        halfWidth = rectWidth / 2;
        halfHeight = rectHeight / 2;

        width = rectWidth;

        // Screen scale for the depth row is unitScale * rectWidth / (rectWidth - 2 * depth). For
        // example, rectWidth 240 and depth 20 give 1.2 * unitScale. A depth of half of rectWidth
        // makes the divisor zero.
        Fixed xScale = new Fixed(unitScale);
        xScale.multiply(width);
        xScale.divide(rectWidth - (2 * depth));

        Fixed scale = new Fixed();
        scale.subtract(unitScale);
        scale.divide(2);

        Fixed xOffset = new Fixed(-baseLeftY + halfHeight);
        xOffset.multiply(xScale);
        xOffset.divide(width);

        // This is the same scale for the baseRightY row.
        Fixed width1_1 = new Fixed(unitScale);
        width1_1.multiply(width);
        width1_1.divide(rectWidth - (2 * baseRightY));

        Fixed z2h = new Fixed(scale);
        Fixed z2offset = new Fixed(-count + halfHeight);
        z2offset.multiply(width1_1);
        z2offset.divide(width);

        // z3 is an alias, not a copy. tailY ends up as this same object, so it must not be changed
        // later.
        Fixed z3 = width1_1;

        farLeft = new Fixed(scale);
        farRight = new Fixed(xOffset);
        farTop = new Fixed(xScale);

        // Each far term becomes a slope per unit of z, equal to (depth row minus baseRightY row) /
        // margin. solveBounds then interpolates linearly: w is width1_1 at cy = 0 and xScale at cy
        // = margin.
        farLeft.subtract(z2h);
        farRight.subtract(z2offset);
        farTop.subtract(z3);

        farLeft.divide(margin);
        farRight.divide(margin);
        farTop.divide(margin);

        basisOne = new Fixed(1, 0);
        basisZero = new Fixed(0);
        basisThird = new Fixed(0);

        zeroTrim = new Fixed();
        oneTrim = new Fixed(1);
        thirdTrim = new Fixed();

        leftTop = z2h;
        rightTop = z2offset;
        tailY = z3;

        Fixed diff = new Fixed();
        Fixed shiftFixed = new Fixed(1, 3700);
        // offset + remainder equals unitScale, so the two mirror each other around doubleUnit,
        // which is half of unitScale. Autopilot mirrors x as remainder + offset - x.
        offset = new Fixed(shiftFixed);
        remainder = new Fixed(unitScale);
        remainder.subtract(offset);

        Fixed margin_xScale = new Fixed(margin);
        diff.set(xScale);
        diff.subtract(z3);
        margin_xScale.divide(diff);

        maxSpeed = new Fixed(18, 2850);

        halfMargin = new Fixed(margin);
        halfMargin.divide(2);

        lowSpeed = new Fixed(5, 4850);

        doubleUnit = new Fixed(unitScale);
        doubleUnit.divide(2);
    }

    // Projects a point onto screen coordinates using the configured perspective.
    public static Point2 solveBounds(Fixed d, Fixed cx, Fixed cy) {
        // Each of x, y and w is basis * d + far * cy + trim * cx + a near term. d feeds only x,
        // because basisZero and basisThird are zero.
        Fixed resultX = new Fixed(basisOne);
        Fixed resultY = new Fixed(basisZero);
        Fixed resultW = new Fixed(basisThird);

        resultX.multiply(d);
        resultY.multiply(d);
        resultW.multiply(d);

        Fixed tempLeft = new Fixed(farLeft);
        Fixed tempRight = new Fixed(farRight);
        Fixed tempTop = new Fixed(farTop);

        tempLeft.multiply(cy);
        tempRight.multiply(cy);
        tempTop.multiply(cy);

        resultX.add(tempLeft);
        resultY.add(tempRight);
        resultW.add(tempTop);

        tempLeft.set(zeroTrim);
        tempRight.set(oneTrim);
        tempTop.set(thirdTrim);

        tempLeft.multiply(cx);
        tempRight.multiply(cx);
        tempTop.multiply(cx);

        resultX.add(tempLeft);
        resultY.add(tempRight);
        resultW.add(tempTop);

        resultX.add(leftTop);
        resultY.add(rightTop);
        resultW.add(tailY);

        // This is the perspective divide by w, which must be nonzero; a larger w pulls the point
        // toward the screen centre. y is negated so that a larger resultY moves up the screen.
        Point2 result = new Point2();
        result.x.set(resultX);
        result.x.multiply(width);
        result.x.divide(resultW);
        result.x.add(halfWidth);

        result.y.set(resultY);
        result.y.multiply(width);
        result.y.divide(resultW);
        result.y.negate();
        result.y.add(halfHeight);

        return result;
    }

}
