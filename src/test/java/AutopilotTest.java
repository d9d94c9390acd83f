/*
 * Before each test the court is configured and Autopilot gets a normal-difficulty match. Each test
 * then forces the private phase and nextStriker fields and the ball's pose and velocity by
 * reflection, runs one tick, and compares the codes that tick logged with the expected list. Score
 * and turn are Autopilot's static state, so calls within one test build on each other, and the
 * before-method runs again before every test.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import moon.utils.Fixed;
import moon.utils.Vec3;

/**
 * Drives the rules through tick, as the match loop does, with the ball placed where each rule
 * begins.
 */
public class AutopilotTest {

    @Before
    public void newMatch() {
        Ballistics.configure(38, 54, 16, 199, 50, 34, 47, 136, 43, 140, 40, 143, 176, 208);
        Autopilot.init();
        Autopilot.setDifficulty((byte) Game.DIFF_NORMAL);
        Autopilot.reset();
        Autopilot.setAnimators(new VariantFrameAnimator(), new FrameAnimator());
    }

    static BodyMotion ball() {
        return (BodyMotion) GameDriver.get(Autopilot.class, "ball");
    }

    /**
     * Copies log entries 0 to getWriteIndex - 1 as ints; the expected lists below each show one
     * tick's codes, such as 3, 7, 1 for a plain point.
     */
    static List<Integer> tick() {
        Autopilot.markTick();
        GameDriver.sleep(5);
        Autopilot.tick();
        List<Integer> log = new ArrayList<Integer>();
        for (int i = 0; i < Autopilot.getWriteIndex(); i++) {
            log.add((int) Autopilot.readLog(i));
        }
        return log;
    }

    /**
     * Drops the ball onto the floor at x, z while the rally is in phase, with nextStriker the side
     * expected to strike next.
     */
    static List<Integer> land(int phase, int nextStriker, Fixed x, Fixed z) {
        GameDriver.set(Autopilot.class, "phase", (byte) phase);
        GameDriver.set(Autopilot.class, "nextStriker", (byte) nextStriker);
        // Fixed(0, 100) is 0.01 on the scale where Fixed(0, 5000) is 0.5, so the ball starts just
        // above the floor and, falling at 50, reaches it within the one tick.
        ball().setPose(x, new Fixed(0, 100), z);
        ball().setVelocity(new Fixed(0), new Fixed(-50), new Fixed(0));
        ball().resetCount();
        return tick();
    }

    /**
     * The ball lands in on the loser's side and is not returned.
     */
    static List<Integer> point(int side) {
        // nextStriker is the other side, so the point goes to side: point(0) moves side 0 from 0
        // to 15, 30 and 40 in the test below.
        return land(3, 1 - side, new Fixed(5), new Fixed(2));
    }

    @Test
    public void pointsGamesAndTheMatch() {
        int[] steps = {15, 30, 40};
        for (int step : steps) {
            assertEquals(Arrays.asList(3, 7, 1), point(0));
            assertEquals(step, Autopilot.getSideScore0());
        }
        // Read before the fourth point, since the test expects the turn to pass to the other side
        // once a game is won.
        byte server = Autopilot.getTurn();
        // The game-winning point logs 9 before 1, then both scores are back to 0 and side 0 holds
        // one game.
        assertEquals(Arrays.asList(3, 7, 9, 1), point(0));
        assertEquals(0, Autopilot.getSideScore0());
        assertEquals(0, Autopilot.getSideScore1());
        assertEquals(1, Autopilot.getSideGames0());
        assertEquals(1 - server, Autopilot.getTurn());

        // Four points win game two and three more reach 40 in game three, so the next point wins a
        // third game; that ends the match, logged as 0 in place of 9, with side 0 the winner.
        for (int i = 0; i < 7; i++) {
            point(0);
        }
        assertEquals(Arrays.asList(3, 7, 0, 1), point(0));
        assertEquals(3, Autopilot.getSideGames0());
        assertEquals(0, Autopilot.getWinner());
    }

    @Test
    public void fortyAllFallsBackToThirtyAll() {
        // After 15-15, 30-30 and 40-40 the scores read 30 each, not 40.
        for (int i = 0; i < 3; i++) {
            point(0);
            point(1);
        }
        assertEquals(30, Autopilot.getSideScore0());
        assertEquals(30, Autopilot.getSideScore1());
    }

    @Test
    public void faultThenDoubleFault() {
        // Side 1 serves first; x 0.5 is wide of every service box.
        assertEquals(Arrays.asList(3, 5), land(1, 0, new Fixed(0, 5000), new Fixed(8)));
        assertEquals(0, Autopilot.getSideScore0());
        // The second serve from side 1 lands in the same place: code 10 follows 1 and the point
        // goes to side 0.
        assertEquals(Arrays.asList(3, 1, 10), land(1, 0, new Fixed(0, 5000), new Fixed(8)));
        assertEquals(15, Autopilot.getSideScore0());
    }

    @Test
    public void strikingTheSecondServeEndsThePointAndClearsTheFault() {
        land(1, 0, new Fixed(0, 5000), new Fixed(8));
        // The fault left a second serve pending, so phase 1 is set again and the ball is put at
        // rest one unit up at side 0's player, with keyDown index 4 held so this tick strikes it.
        GameDriver.set(Autopilot.class, "phase", (byte) 1);
        Vec3 at = Autopilot.getPosition(0);
        ball().setPose(at.x, new Fixed(1), at.z);
        ball().setVelocity(new Fixed(0), new Fixed(0), new Fixed(0));
        ((boolean[]) GameDriver.get(Autopilot.class, "keyDown"))[4] = true;
        assertEquals(Arrays.asList(8, 2, 1), tick());
        // The point goes to side 1, the server.
        assertEquals(15, Autopilot.getSideScore1());
        // The next first serve out is a fault, not a double fault.
        assertEquals(Arrays.asList(3, 5), land(1, 0, new Fixed(0, 5000), new Fixed(8)));
        assertEquals(0, Autopilot.getSideScore0());
    }

    @Test
    public void ballOut() {
        // In phase 2 the out landing scores for nextStriker, side 0, and logs 6 where a serve
        // fault logs 5.
        assertEquals(Arrays.asList(3, 6, 1), land(2, 0, new Fixed(0, 5000), new Fixed(2)));
        assertEquals(15, Autopilot.getSideScore0());
    }

    @Test
    public void ballIntoTheNet() {
        GameDriver.set(Autopilot.class, "phase", (byte) 2);
        GameDriver.set(Autopilot.class, "nextStriker", (byte) 1);
        // The ball starts 0.05 before the net at height 0.5 and moves toward it at 20, so the tick
        // logs 11 and side 1, the next striker, scores.
        Fixed z = new Fixed(Ballistics.netZ).subtract(new Fixed(0, 500));
        ball().setPose(new Fixed(5), new Fixed(0, 5000), z);
        ball().setVelocity(new Fixed(0), new Fixed(0), new Fixed(20));
        ball().resetCount();
        assertEquals(Arrays.asList(4, 11, 1), tick());
        assertEquals(15, Autopilot.getSideScore1());
    }
}
