/*
 * Checks BodyMotion's collisions with the floor, a side bound and the net, its landing prediction,
 * and Ballistics' screen projection, on a court configured once for the class. Values are compared
 * as doubles by dividing the raw Fixed value by 65536.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import moon.utils.Fixed;
import moon.utils.Point2;
import moon.utils.Vec3;

public class PhysicsTest {

    /**
     * 0.05, the step each collision test takes once.
     */
    static final Fixed STEP = new Fixed(0, 500);

    @BeforeClass
    public static void court() {
        Ballistics.configure(38, 54, 16, 199, 50, 34, 47, 136, 43, 140, 40, 143, 176, 208);
        Autopilot.init();
    }

    static void assertNear(double expected, Fixed actual) {
        // The tolerance of 0.02 absorbs the rounding of 16.16 fixed point.
        assertEquals(expected, actual.value / 65536.0, 0.02);
    }

    static BodyMotion body(double x, double y, double z, double vx, double vy, double vz) {
        BodyMotion body = new BodyMotion();
        body.setPose(fixed(x), fixed(y), fixed(z));
        body.setVelocity(fixed(vx), fixed(vy), fixed(vz));
        return body;
    }

    static Fixed fixed(double v) {
        Fixed f = new Fixed();
        f.value = (int) Math.round(v * 65536);
        return f;
    }

    @Test
    public void floorBounceThenRest() {
        BodyMotion body = body(5, 0.1, 5, 0, -10, 0);
        body.step(STEP);
        assertEquals(1, body.getHitCount());
        // Kind 1 is the floor; netHit shows kind 0 for the net.
        assertEquals(1, body.getHitKind());
        // Flipped and scaled to 4, then gravity acts for the step.
        assertNear(4 - 9.8 * 0.05, body.getVelocity().y);
        assertNear(0.6, body.getPose().y);

        // A rebound slower than the threshold settles, and friction stops it.
        BodyMotion slow = body(5, 0.01, 5, 2, -1, 0);
        // Capped at 500 steps, 25 seconds of motion, so a body that never settles fails the test
        // instead of looping.
        for (int i = 0; i < 500 && !slow.isResting(); i++) {
            slow.step(STEP);
        }
        assertTrue(slow.isResting());
    }

    @Test
    public void sideBound() {
        BodyMotion body = body(-0.9, 1, 5, -10, 0, 0);
        body.step(STEP);
        assertEquals(1, body.getHitCount());
        // The same scaling as on the floor, 10 down to 4, with the sign turned inward.
        assertNear(4, body.getVelocity().x);
        assertNear(-0.4, body.getPose().x);
    }

    @Test
    public void netHit() {
        double z = Ballistics.netZ.value / 65536.0 - 0.05;
        BodyMotion body = body(5, 0.5, z, 0, 0, 10);
        body.step(STEP);
        assertEquals(0, body.getHitKind());
        // The net keeps a fifth of the speed, so 10 becomes -2, and the ball stays 0.05 short of
        // it.
        assertNear(-2, body.getVelocity().z);
        assertNear(z, body.getPose().z);
    }

    @Test
    public void predictLanding() {
        Vec3 landing = body(0, 0, 0, 3, 9.8, 4).predict(new Fixed(1));
        // x and z both come out at 2.2 times their velocities of 3 and 4, so one flight time
        // serves both.
        assertNear(6.6, landing.x);
        assertNear(8.8, landing.z);
    }

    @Test
    public void courtProjection() {
        Point2 middle = Ballistics.project(Ballistics.centreX, new Fixed(0), Ballistics.netZ);
        // The net point on the court's centre line projects to x 88, and points farther along z
        // have a smaller screen y.
        assertEquals(88, middle.x.round());
        Point2 near = Ballistics.project(Ballistics.centreX, new Fixed(0), new Fixed(0));
        Point2 far = Ballistics.project(Ballistics.centreX, new Fixed(0), Ballistics.courtLength);
        assertTrue(far.y.value < middle.y.value);
        assertTrue(middle.y.value < near.y.value);
    }
}
