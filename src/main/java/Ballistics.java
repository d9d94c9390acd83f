import moon.utils.Fixed;
import moon.utils.Point2;

/**
 * Static perspective table. configure must run before project, and before Autopilot reads
 * singlesMinX, singlesMaxX, centreX, netZ, nearServiceZ or farServiceZ, because these stay null
 * until then.
 */
public class Ballistics {

    public static final Fixed courtWidth = new Fixed(10, 9700);
    public static final Fixed courtLength = new Fixed(23, 7700);

    public static Fixed farServiceZ;
    public static Fixed netZ;
    public static Fixed nearServiceZ;
    public static Fixed singlesMinX;
    public static Fixed centreX;
    public static Fixed singlesMaxX;

    private static int halfWidth;
    private static int halfHeight;
    private static int width;

    private static Fixed xPerX;
    private static Fixed yPerX;
    private static Fixed wPerX;

    private static Fixed xPerY;
    private static Fixed yPerY;
    private static Fixed wPerY;

    private static Fixed xPerZ;
    private static Fixed yPerZ;
    private static Fixed wPerZ;

    public static final Fixed netHeight = new Fixed(1, 0);

    private static Fixed xBase;
    private static Fixed yBase;
    private static Fixed wBase;

    public static void configure(int farInset, int farRow, int nearInset, int nearRow,
                                 int phase, int lap, int shift, int turn,
                                 int pan, int tilt, int score1, int score0,
                                 int rectWidth, int rectHeight) {

        halfWidth = rectWidth / 2;
        halfHeight = rectHeight / 2;

        width = rectWidth;

        // Screen scale for the far baseline row is courtWidth * rectWidth / (rectWidth - 2 *
        // farInset). For example, rectWidth 240 and farInset 20 give 1.2 * courtWidth. A farInset
        // of half of rectWidth makes the divisor zero.
        Fixed farW = new Fixed(courtWidth);
        farW.multiply(width);
        farW.divide(rectWidth - (2 * farInset));

        Fixed xShift = new Fixed();
        xShift.subtract(courtWidth);
        xShift.divide(2);

        Fixed farYTerm = new Fixed(-farRow + halfHeight);
        farYTerm.multiply(farW);
        farYTerm.divide(width);

        // This is the same scale for the near baseline row.
        Fixed nearW = new Fixed(courtWidth);
        nearW.multiply(width);
        nearW.divide(rectWidth - (2 * nearInset));

        Fixed nearXShift = new Fixed(xShift);
        Fixed nearYTerm = new Fixed(-nearRow + halfHeight);
        nearYTerm.multiply(nearW);
        nearYTerm.divide(width);

        // wBase ends up as this same object, so nearW must not be changed later.
        xPerZ = new Fixed(xShift);
        yPerZ = new Fixed(farYTerm);
        wPerZ = new Fixed(farW);

        // Each far term becomes a slope per unit of z, equal to (far row minus near row) /
        // courtLength. project then interpolates linearly: w is nearW at z = 0 and farW at z =
        // courtLength.
        xPerZ.subtract(nearXShift);
        yPerZ.subtract(nearYTerm);
        wPerZ.subtract(nearW);

        xPerZ.divide(courtLength);
        yPerZ.divide(courtLength);
        wPerZ.divide(courtLength);

        xPerX = new Fixed(1, 0);
        yPerX = new Fixed(0);
        wPerX = new Fixed(0);

        xPerY = new Fixed();
        yPerY = new Fixed(1);
        wPerY = new Fixed();

        xBase = nearXShift;
        yBase = nearYTerm;
        wBase = nearW;

        // singlesMinX + singlesMaxX equals courtWidth, so the two mirror each other around centreX,
        // which is half of courtWidth. Autopilot mirrors x as singlesMaxX + singlesMinX - x.
        singlesMinX = new Fixed(1, 3700);
        singlesMaxX = new Fixed(courtWidth);
        singlesMaxX.subtract(singlesMinX);

        farServiceZ = new Fixed(18, 2850);

        netZ = new Fixed(courtLength);
        netZ.divide(2);

        nearServiceZ = new Fixed(5, 4850);

        centreX = new Fixed(courtWidth);
        centreX.divide(2);
    }

    // Projects a point onto screen coordinates using the configured perspective.
    public static Point2 project(Fixed x, Fixed y, Fixed z) {
        // Each of x, y and w is perX * x + perZ * z + perY * y + a base term. x feeds only the
        // screen x, because yPerX and wPerX are zero.
        Fixed resultX = new Fixed(xPerX);
        Fixed resultY = new Fixed(yPerX);
        Fixed resultW = new Fixed(wPerX);

        resultX.multiply(x);
        resultY.multiply(x);
        resultW.multiply(x);

        Fixed termX = new Fixed(xPerZ);
        Fixed termY = new Fixed(yPerZ);
        Fixed termW = new Fixed(wPerZ);

        termX.multiply(z);
        termY.multiply(z);
        termW.multiply(z);

        resultX.add(termX);
        resultY.add(termY);
        resultW.add(termW);

        termX.set(xPerY);
        termY.set(yPerY);
        termW.set(wPerY);

        termX.multiply(y);
        termY.multiply(y);
        termW.multiply(y);

        resultX.add(termX);
        resultY.add(termY);
        resultW.add(termW);

        resultX.add(xBase);
        resultY.add(yBase);
        resultW.add(wBase);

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
