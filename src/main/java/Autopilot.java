/*
 * Runs a tennis-style rally from static state. tick turns wall-clock time into dt and advances the
 * ball by dt times timeScale. It then lets updatePlayer drive side 0 and updateOpponent drive side
 * 1, and finally judges the ball's first new contact according to phase. All three share
 * positions, ball, phase, turn, nextStriker, direction, step and target, and they pass the rally
 * back and forth by setting nextStriker and calling setPhase. Points go through awardPoint, and
 * notable events are written as codes into a five-byte log that tick empties on entry, so callers
 * read it between ticks with getWriteIndex and readLog.
 */
import moon.utils.Bounds;
import moon.utils.Fixed;
import moon.utils.Point2;
import moon.utils.Vec3;

/**
 * Static rally controller. Side 0 moves from keyDown: 0 and 1 move z, 2 and 3 move x, 4 tosses or
 * swings. Side 1 is moved by updateOpponent. The phases are: 0 serve setup, 1 serve in flight, 2
 * return in flight, 3 ball landed in and awaiting a return, 4 match over, 5 pause before the next
 * point. Call init, Ballistics.configure, setAnimators and reset before tick.
 */
public class Autopilot {

  /**
   * updatePlayer calls this on nearly every tick. It returns before touching it only once side 0
   * has won, so it must be set before tick runs.
   */
  private static VariantFrameAnimator playerAnimator;
  private static FrameAnimator opponentAnimator;

  /**
   * Count of events written during the current tick. tick sets it back to 0 through resetLog
   * before anything else.
   */
  private static byte writeIndex = 0;
  /**
   * Entries from 0 up to getWriteIndex belong to the current tick. Entries past that still hold
   * codes from earlier ticks.
   */
  private static byte[] log = null;
  private static byte[] sideGames;
  /**
   * Holds 0, 15, 30 or 40 for each side. awardPoint briefly stores 45 or 55 before it corrects the
   * value.
   */
  private static byte[] sideScores;
  /**
   * Stays -1 until awardPoint records a third game for one side.
   */
  private static byte winner = -1;
  /**
   * The serving side. awardPoint flips it after each game, so service alternates by game.
   */
  private static byte turn;
  /**
   * The side expected to hit next. tick also uses it to pick the receiving area:
   * buildServiceBox(nextStriker) during a serve and buildCourtHalf(nextStriker) during a return.
   */
  private static byte nextStriker;
  /**
   * Picks the server's x half and the matching service box. After a first fault it flips once in
   * tick and flips again when the pause ends, so the second serve comes from the same half.
   */
  private static byte direction;
  private static byte phase;
  private static final byte PHASE_SERVE_SETUP = 0;
  private static final byte PHASE_SERVE = 1;
  private static final byte PHASE_RETURN = 2;
  private static final byte PHASE_LANDED = 3;

  /**
   * Sub-step of the serve sequence: 0 to 4 for side 1 and 0 to 3 for side 0. Every setPhase call
   * returns it to 0.
   */
  private static byte step = 0;
  /**
   * At levels 1 and 2, updateOpponent aims its returns at side 0's mirrored x. At level 0 the aim
   * has no x part beyond jitter.
   */
  private static byte difficulty;

  /**
   * Index 0 is the keyboard side and index 1 is the automated side. applyBounds forces y to 0, so
   * only x and z move.
   */
  private static Vec3[] positions;
  private static BodyMotion ball;
  /**
   * A speed per second. It becomes a per-tick distance once multiplied by dt, which is in seconds.
   */
  private static Fixed playerSpeed;
  /**
   * setDifficulty replaces this value, and init always calls setDifficulty.
   */
  private static Fixed opponentSpeed = new Fixed(2, 5000);
  private static Fixed speedBase;
  public static Fixed lowBound;
  public static Fixed highBound;
  public static Fixed lowBoundZ;
  public static Fixed highBoundZ;
  /**
   * Each run starts from the same seed, so the sequence of random choices repeats from run to run.
   */
  private static long rngState = 965184033L;
  /**
   * Only the ball's step uses this factor. Both sides move with the unscaled dt.
   */
  private static Fixed timeScale;
  private static long phaseTime = 0;
  /**
   * Side 1's walking destination, where null means it is idle. updatePlayer also sets it to a
   * predicted ball point after side 0 strikes, and it gates side 0's toss.
   */
  private static Vec3 target = null;
  /**
   * The time at which side 1 reached its serve spot. The toss waits a random delay measured from
   * here.
   */
  private static long tossWaitStart;
  /**
   * Either 1 or 2, the last sideways walking state of side 0. Moving in z reuses it so the sprite
   * keeps facing the same way.
   */
  private static byte lastFacing = 2;
  /**
   * Set to 1 when side 1 reaches its target. While side 0 serves in phase 0, it stops
   * updateOpponent from choosing the receive spot again. setPhase clears it.
   */
  private static int arrived;

  /**
   * Index 4 is the toss and swing key. updatePlayer sets it back to false after acting on it, so
   * one press gives one action unless it is set again.
   */
  public static boolean[] keyDown = null;

  /**
   * Stays -1 until markTick runs. reset calls markTick so that the first tick measures from the
   * reset.
   */
  private static long lastUpdate = -1;
  /**
   * Seconds since the previous tick. stepToward and updatePlayer read it after tick sets it.
   */
  private static Fixed dt = new Fixed(0);
  /**
   * Counts consecutive serve faults. tick awards the point to the receiver on the second and
   * clears the count after an in serve or a double fault.
   */
  private static byte failCount;

  public static void setAnimators(VariantFrameAnimator player, FrameAnimator opponent) {
    playerAnimator = player;
    opponentAnimator = opponent;
  }

  /**
   * After this, tick cannot run until setAnimators supplies both animators again.
   */
  public static void clearAnimators() {
    playerAnimator = null;
    opponentAnimator = null;
  }

  public static byte getWriteIndex() {
    return writeIndex;
  }

  public static void resetLog() {
    writeIndex = 0;
  }

  /**
   * index should stay below getWriteIndex to read events from the current tick only.
   */
  public static byte readLog(int index) {
    return log[index];
  }

  private static void writeLog(byte event) {
    log[writeIndex] = event;
    writeIndex++;
  }

  // Tennis-style scoring: 15 per point, 40-40 falls back to 30-30, three games win.
  private static void awardPoint(byte side) {
    // Each point adds 15, so a side's score walks 0, 15, 30, then the 45 below.
    sideScores[side] += 15;

    // 30 plus 15 gives 45, which is shown as 40.
    if (sideScores[side] == 45) {
      sideScores[side] = 40;
    }

    // At 40-40 both sides drop to 30-30. The next point then makes 40-30, and a side needs two
    // points in a row from deuce.
    if (sideScores[side] == 40 && sideScores[1 - side] == 40) {
      sideScores[side] = 30;
      sideScores[1 - side] = 30;
    }

    // Only a side already at 40 reaches 55, because 40 plus 15 is 55. That wins the game and
    // clears both scores.
    if (sideScores[side] == 55) {
      sideGames[side]++;
      turn = opposite(turn);
      sideScores[side] = 0;
      sideScores[1 - side] = 0;

      // The match ends on a side's third game. Phase 4 stops the winner's controller, and log code
      // 0 marks the end, while code 9 marks an ordinary game.
      if (sideGames[side] == 3) {
        winner = side;
        phase = 4;
        writeLog((byte) 0);
      } else {
        writeLog((byte) 9);
      }

      // The pause that follows flips this to 0, so every new game starts with its first serve from
      // direction 0.
      direction = 1;
    }

    // Code 1 is logged for every point, including a point that also ended a game or the match.
    writeLog((byte) 1);
  }

  public static byte getWinner() {
    return winner;
  }

  public static byte getSideScore1() {
    return sideScores[1];
  }

  public static byte getSideScore0() {
    return sideScores[0];
  }

  public static byte getSideGames1() {
    return sideGames[1];
  }

  public static byte getSideGames0() {
    return sideGames[0];
  }

  public static byte getTurn() {
    return turn;
  }

  private static int nextRandom() {
    // Each call adds the state times 91, reduced modulo the constant, to the state. Callers take
    // the result modulo a range to get their choice.
    rngState = (rngState + (rngState * 91L) % 17891002);
    return Math.abs((int) rngState);
  }

  public static void init() {
    // This must run before reset, which writes into sideGames, sideScores and keyDown.
    log = new byte[5];
    writeIndex = 0;
    sideGames = new byte[2];
    sideScores = new byte[2];
    difficulty = 0;
    playerSpeed = new Fixed(5, 0);
    speedBase = new Fixed(1, 0);
    // lowBound is -1 and highBound is courtWidth plus 1, so buildWindow lets both sides stand a
    // unit outside either sideline.
    lowBound = new Fixed(0);
    lowBound.subtract(new Fixed(1));
    // Only courtWidth and courtLength are read here, and both are final constants set at class
    // load, so init can run before Ballistics.configure.
    highBound = new Fixed(Ballistics.courtWidth);
    highBound.add(new Fixed(1));
    lowBoundZ = new Fixed(0);
    lowBoundZ.subtract(new Fixed(300));
    // Side 1 may stand up to 2 units behind its baseline at courtLength.
    highBoundZ = new Fixed(Ballistics.courtLength);
    highBoundZ.add(new Fixed(2));
    positions = new Vec3[2];
    positions[0] = new Vec3();
    positions[1] = new Vec3();
    keyDown = new boolean[5];
    direction = 0;
    setDifficulty((byte) 0);
  }

  public static void setDifficulty(byte levelId) {
    difficulty = levelId;

    // Unknown ids leave opponentSpeed and timeScale unchanged. opponentSpeed is side 1's walking
    // speed; timeScale scales the dt passed to ball.step.
    switch (levelId) {
      case 0:
        opponentSpeed = new Fixed(0, 7500);
        timeScale = new Fixed(1);
        break;
      case 1:
        opponentSpeed = new Fixed(1, 2500);
        timeScale = new Fixed(1);
        break;
      case 2:
        opponentSpeed = new Fixed(2);
        timeScale = new Fixed(1);
        break;
    }
  }

  private static void setPhase(byte v) {
    // Every phase change restarts step, arrived and the phaseTime clock used by the 4000 ms
    // pause.
    step = 0;
    Autopilot.phase = v;
    arrived = 0;
    phaseTime = System.currentTimeMillis();
  }

  public static void reset() {
    failCount = 0;
    sideGames[1] = 0;
    sideGames[0] = 0;
    sideScores[1] = 0;
    sideScores[0] = 0;

    // Clears keys left held from the last match, so no move or swing fires on the first tick.
    for (int i = 0; i < 5; i++) {
      keyDown[i] = false;
    }

    // Side 1 starts at three quarters of courtLength and side 0 at one quarter, both centred at
    // centreX.
    positions[1] = new Vec3(Ballistics.centreX, Fixed.ZERO, Ballistics.courtLength);
    positions[1].z.multiply(3);
    positions[1].z.divide(4);

    positions[0] = new Vec3(Ballistics.centreX, Fixed.ZERO, Ballistics.courtLength);
    positions[0].z.divide(4);

    ball = new BodyMotion();
    // Parks the ball far off the court until side 1's serve sequence places it.
    ball.setPose(new Fixed(-100), new Fixed(-100), new Fixed(-100));
    setPhase((byte) 0);

    // Side 1 serves first, and nextStriker starts on the receiver.
    turn = 1;
    nextStriker = opposite(turn);
    direction = 0;

    // Without this, the first dt would span all the time since the previous tick or since markTick
    // last ran.
    markTick();
  }

  private static byte opposite(byte s) {
    // Any value other than 0 maps to 0.
    return s == 0 ? (byte) 1 : (byte) 0;
  }

  private static Bounds buildCourtHalf(int d) {
    // This is the receiving half for side d, with z split at netZ. The Bounds y fields hold
    // z, as in applyBounds.
    if (d == 0) {
      return new Bounds(Ballistics.singlesMinX, Fixed.ZERO, Ballistics.singlesMaxX, Ballistics.netZ);
    } else {
      return new Bounds(Ballistics.singlesMinX, Ballistics.netZ, Ballistics.singlesMaxX, Ballistics.courtLength);
    }
  }

  private static Bounds buildWindow(int side) {
    // Side 0's z runs from 2 behind its baseline to just short of netZ; side 1's runs from
    // just past it to highBoundZ. Neither side can reach the midline.
    if (side == 0) {
      return new Bounds(lowBound, new Fixed(-2), highBound, new Fixed(Ballistics.netZ).subtract(new Fixed(0, 1)));
    }

    return new Bounds(lowBound, new Fixed(Ballistics.netZ).add(new Fixed(0, 1)), highBound, highBoundZ);
  }

  private static Bounds buildServiceBox(int side) {
    // The x half is opposite the server's half from getServeLowX and getServeHighX, so serves cross
    // the court. z is bounded by netZ and nearServiceZ or farServiceZ.
    if (side == 0 && direction == 0) {
      return new Bounds(Ballistics.centreX, Ballistics.nearServiceZ, Ballistics.singlesMaxX, Ballistics.netZ);
    }

    if (side == 1 && direction == 0) {
      return new Bounds(Ballistics.singlesMinX, Ballistics.netZ, Ballistics.centreX, Ballistics.farServiceZ);
    }

    if (side == 0 && direction == 1) {
      return new Bounds(Ballistics.singlesMinX, Ballistics.nearServiceZ, Ballistics.centreX, Ballistics.netZ);
    }

    return new Bounds(Ballistics.centreX, Ballistics.netZ, Ballistics.singlesMaxX, Ballistics.farServiceZ);
  }

  public static Vec3 getPosition1() {
    return positions[1];
  }

  public static Vec3 getPosition0() {
    return positions[0];
  }

  public static Vec3 getBallPosition() {
    return ball.getPose();
  }

  private static void setTarget(Fixed x, Fixed y, Fixed z) {
    target = new Vec3(x, y, z);
  }

  private static void setTargetCopy(Vec3 other) {
    target = new Vec3(other);
  }

  /**
   * Returns the displacement for one tick: the unit direction from origin to destination, scaled
   * by a per-second speed and by dt.
   */
  private static Vec3 stepToward(Vec3 origin, Vec3 destination, Fixed mag) {
    Vec3 v = new Vec3(destination);
    v.subtract(origin);
    v.normalize();
    v.scale(mag);
    v.scale(dt);
    return v;
  }

  private static void updateTracking() {
    if (target == null) {
      return;
    }

    // This is the stored object itself, so the additions below move side 1 directly.
    Vec3 traj = Autopilot.getPosition1();

    // Inside the arrival radius, side 1 stops, clears target and idles. Otherwise it steps at
    // opponentSpeed, facing +x (state 2) or -x (state 1).
    if (target.distanceTo(traj).value > (new Fixed(0, 2000)).value) {
      Vec3 nextTraj = stepToward(traj, target, opponentSpeed);
      positions[1].x.add(nextTraj.x);
      positions[1].y.add(nextTraj.y);
      positions[1].z.add(nextTraj.z);

      if (nextTraj.x.value > 0) {
        if (opponentAnimator.getState() != 2) {
          opponentAnimator.setState((byte) 2);
        }
      } else {
        if (opponentAnimator.getState() != 1) {
          opponentAnimator.setState((byte) 1);
        }
      }
    } else {
      arrived = 1;
      target = null;
      opponentAnimator.setState((byte) 0);
    }
  }

  private static boolean isIdle() {
    return target == null;
  }

  /**
   * Worked case: side 1 serving with direction 0 stands between singlesMinX and centreX, and
   * buildServiceBox(0, direction 0) spans centreX to singlesMaxX, so the serve crosses.
   */
  private static Fixed getServeLowX() {
    if ((turn == 1 && direction == 0) || (turn == 0 && direction == 1)) {
      return Ballistics.singlesMinX;
    }

    return Ballistics.centreX;
  }

  private static Fixed getServeHighX() {
    if ((turn == 1 && direction == 0) || (turn == 0 && direction == 1)) {
      return Ballistics.centreX;
    }

    return Ballistics.singlesMaxX;
  }

  private static void updateOpponent() {
    Vec3 ballTraj = null;

    // Once side 1 has won, it neither moves nor hits.
    if (phase == 4 && winner == 1) {
      return;
    }

    byte state = opponentAnimator.getState();

    // Walking continues only while the animator reports 0, 1 or 2, so any other state halts side 1
    // where it stands.
    if (state == 0 || state == 2 || state == 1) {
      updateTracking();
    }

    if (phase == PHASE_SERVE_SETUP && turn == 0) {
      // arrived turns 1 once updateTracking reaches the spot, so the receive spot is not set again
      // until the next setPhase.
      if (arrived == 0) {
        if (direction == 0) {
          setTarget(new Fixed(3, 5000), Fixed.ZERO, new Fixed(18, 5000));
        } else {
          setTarget(new Fixed(7, 5000), Fixed.ZERO, new Fixed(18, 5000));
        }
      }
    } else if (phase == PHASE_SERVE_SETUP && turn == 1) {
      // Picks a random x from low up to just below high, computed as low plus a random value
      // modulo (high minus low), on side 1's baseline at courtLength.
      if (step == 0) {
        Fixed min = new Fixed(getServeLowX());
        Fixed max = new Fixed(getServeHighX());
        max.subtract(min);
        max.value = Autopilot.nextRandom() % max.value;
        min.add(max);
        setTarget(min, Fixed.ZERO, Ballistics.courtLength);
        step = 1;
      } else if (step == 1) {
        // Waits for the walk to finish, then snaps side 1 onto its baseline inside its serve half.
        if (isIdle()) {
          placeOnBaseline(1);
          tossWaitStart = System.currentTimeMillis();
          step = 2;
          ball.setPose(new Fixed(1000), new Fixed(0, 0), new Fixed(0));
        }
      } else if (step == 2) {
        opponentAnimator.setState((byte) 0);

        // The toss comes 1500 to 1999 ms after arrival.
        if ((System.currentTimeMillis() - tossWaitStart) > (1500 + Autopilot.nextRandom() % 500)) {
          // The toss starts at x and z of 0. placeOnBaseline then moves it to the server's x and z
          // and clears horizontal velocity, while the upward 6 is kept.
          ball.setPose(new Fixed(0), new Fixed(1, 5000), new Fixed(0));
          ball.setVelocity(new Fixed(0), new Fixed(6), new Fixed(0));
          step = 3;
          opponentAnimator.setState((byte) 9);
          placeOnBaseline(1);
        }
      } else if (step == 3) {
        // Once the ball rises above 3, step 4 waits for it to fall below 2, so the serve is struck
        // on the way down.
        if (ball.getPose().y.value > (new Fixed(3, 0)).value) {
          ball.resetCount();
          step = 4;
        }
      } else if (step == 4) {
        if (ball.getPose().y.value < (new Fixed(2, 0)).value) {
          opponentAnimator.setState((byte) 10);
          ball.resetCount();

          // A z velocity of -15 heads toward side 0. The x sign follows direction so the ball
          // crosses into the opposite service box.
          if (direction == 0) {
            ball.setVelocity(new Fixed(3, 5000), new Fixed(3), new Fixed(-15));
          } else {
            ball.setVelocity(new Fixed(-3, 5000), new Fixed(3), new Fixed(-15));
          }

          setPhase(PHASE_SERVE);
          // tick now checks the first contact against buildServiceBox(0).
          nextStriker = 0;
          writeLog((byte) 8);
        }
      }
    } else if ((phase == PHASE_LANDED || phase == PHASE_RETURN) && nextStriker == 1
        && ballWithinReach(1, new Fixed(2), new Fixed(2), new Fixed(2))
        && ball.getPose().z.value >= Ballistics.netZ.value) {
      // Reached only in phases 2 or 3 when side 1 is to strike, the ball is within 2 on every axis
      // and on side 1's half. The z aim is side 0's z minus the ball's z, so the shot heads toward
      // side 0.
      Vec3 traj = ball.getPose();
      Vec3 ref = getPosition(0);
      ballTraj = new Vec3();
      ballTraj.z.set(ref.z);
      ballTraj.z.subtract(traj.z);

      // The mirrored target is singlesMaxX + singlesMinX - side 0's x, which is courtWidth - side
      // 0's x. For example, side 0 at x 3 draws the aim toward courtWidth - 3.
      if (difficulty == 2 || difficulty == 1) {
        ballTraj.x.set(Ballistics.singlesMaxX);
        ballTraj.x.subtract(ref.x);
        ballTraj.x.add(Ballistics.singlesMinX);
        ballTraj.x.subtract(traj.x);
      }

      Fixed val = new Fixed(2, 0);
      // Adds jitter from -1 up to just under +1 raw units of Fixed(2, 0) before normalizing.
      ballTraj.x.value += Autopilot.nextRandom() % val.value - val.value / 2;
      ballTraj.normalize();
      Fixed bl = new Fixed(Ballistics.netZ);
      bl.subtract(3);

      // When side 0 stands within 3 of the net, the shot is a lob: 6 across and 12 up. Otherwise
      // it is a drive: 10 across and 6 up.
      if (ref.z.value > bl.value) {
        ballTraj.scale(new Fixed(6));
        ballTraj.y.set(new Fixed(12));
      } else {
        ballTraj.scale(new Fixed(10));
        ballTraj.y.set(6);
      }

      ball.setVelocity(ballTraj.x, ballTraj.y, ballTraj.z);
      ball.resetCount();
      writeLog((byte) 8);
      nextStriker = 0;
      setPhase(PHASE_RETURN);

      if (traj.z.value < (new Fixed(15)).value) {
        opponentAnimator.setState((byte) 7);
      } else {
        if (traj.x.value > ref.x.value) {
          opponentAnimator.setState((byte) 3);
        } else {
          opponentAnimator.setState((byte) 5);
        }
      }
    }

    // Keeps side 1 inside its window after walking, even on ticks when no branch above ran.
    Autopilot.applyBounds(1);
  }

  public static Vec3 getPosition(int side) {
    // Returns a new Vec3 built from the stored one. getPosition1 and getPosition0 hand out the
    // stored objects instead.
    return new Vec3(positions[side]);
  }

  private static boolean ballWithinReach(int side, Fixed epsX, Fixed epsY, Fixed epsZ) {
    // An inclusive box of half-size eps around the side's position. With the side's y held at 0
    // and epsY at 2, the ball must be no higher than 2.
    Vec3 traj = ball.getPose();
    Vec3 ref = getPosition(side);
    Vec3 lo = new Vec3(ref);
    Vec3 hi = new Vec3(ref);
    lo.x.subtract(epsX);
    lo.y.subtract(epsY);
    lo.z.subtract(epsZ);
    hi.x.add(epsX);
    hi.y.add(epsY);
    hi.z.add(epsZ);
    return traj.x.value >= lo.x.value
        && traj.x.value <= hi.x.value
        && traj.y.value >= lo.y.value
        && traj.y.value <= hi.y.value
        && traj.z.value >= lo.z.value
        && traj.z.value <= hi.z.value;
  }

  private static void applyBounds(int side) {
    Bounds bounds = buildWindow(side);
    // Bounds y fields hold z. Each coordinate is first capped at the maximum and then raised to
    // the minimum.
    positions[side].x.set(Fixed.min(bounds.max.x, positions[side].x));
    positions[side].x.set(Fixed.max(bounds.min.x, positions[side].x));
    positions[side].y.set(0);
    positions[side].z.set(Fixed.min(bounds.max.y, positions[side].z));
    positions[side].z.set(Fixed.max(bounds.min.y, positions[side].z));
  }

  private static void placeOnBaseline(int side) {
    // Clamps x into the current server half and z onto that side's baseline: 0 for side 0 and
    // courtLength for side 1.
    Fixed lowX = getServeLowX();
    Fixed highX = getServeHighX();
    positions[side].x.set(Fixed.max(lowX, positions[side].x));
    positions[side].x.set(Fixed.min(highX, positions[side].x));
    positions[side].y.set(0);

    if (side == 0) {
      positions[side].z.set(0);
    } else {
      positions[side].z.set(Ballistics.courtLength);
    }

    // The server carries the ball's x and z with them while keeping its height and vertical speed,
    // so a toss stays above them as they move.
    if (turn == side) {
      ball.setPose(positions[side].x, ball.getPose().y, positions[side].z);
      ball.setVelocity(Fixed.ZERO, ball.getVelocity().y, Fixed.ZERO);
    }
  }

  public static void markTick() {
    lastUpdate = System.currentTimeMillis();
  }

  public static void tick() {
    Autopilot.resetLog();
    // Elapsed milliseconds are cast to int and then divided by 1000 to give seconds.
    dt.set((int) (System.currentTimeMillis() - lastUpdate));
    dt.divide(1000);
    lastUpdate = System.currentTimeMillis();
    // Compared after the step: a higher count means the ball made a contact during this step.
    int previousHitCount = ball.getHitCount();
    Fixed scaledDt = new Fixed(dt);
    scaledDt.multiply(timeScale);
    ball.step(scaledDt);

    // A higher hit count means the ball hit something this step.
    if (ball.getHitCount() > previousHitCount) {
      // Code 4 marks a hit of kind 0 and code 3 any other kind.
      if (ball.getHitKind() == 0) {
        writeLog((byte) 4);
      } else {
        writeLog((byte) 3);
      }
    }

    // The pause in phase 5 ends after 4000 ms or as soon as the ball is resting. Either way
    // direction flips before the next serve setup.
    if (((System.currentTimeMillis() - phaseTime) > 4000 || ball.isResting()) && phase == 5) {
      ball.resetCount();
      direction = (byte) ((direction + 1) % 2);
      setPhase(PHASE_SERVE_SETUP);
    }

    // Both sides act before the landing checks, so a strike this tick resets the hit count before
    // those checks read it.
    updatePlayer();
    updateOpponent();

    // The first contact after the serve decides it. Inside the receiver's service box play moves
    // to phase 3; outside is a fault.
    if (phase == PHASE_SERVE && ball.getHitCount() == 1) {
      ball.resetCount();
      Point2 point = new Point2(ball.getPose().x, ball.getPose().z);
      Bounds bounds = buildServiceBox(nextStriker);

      if (bounds.contains(point)) {
        setPhase(PHASE_LANDED);
        failCount = 0;
      } else {
        setPhase((byte) 5);
        failCount++;

        // A second fault in a row gives the point to the receiver, opposite(turn), and logs code
        // 10. A first fault flips direction, and the pause's flip brings it back, so the retry
        // comes from the same half.
        if (failCount == 2) {
          awardPoint(opposite(turn));
          writeLog((byte) 10);
          failCount = 0;
        } else {
          direction = (byte) ((direction + 1) % 2);
          writeLog((byte) 5);
        }
      }
    } else if (phase == PHASE_RETURN && ball.getHitCount() == 1) {
      // nextStriker is the receiver here. A contact of kind 0 gives the receiver the point
      // wherever it happens, and so does a landing outside the receiver's half.
      ball.resetCount();
      Point2 point = new Point2(ball.getPose().x, ball.getPose().z);
      Bounds bounds = buildCourtHalf(nextStriker);

      if (ball.getHitKind() == 0) {
        writeLog((byte) 11);
        setPhase((byte) 5);
        awardPoint(nextStriker);
      } else {
        if (bounds.contains(point)) {
          setPhase(PHASE_LANDED);
        } else {
          writeLog((byte) 6);
          setPhase((byte) 5);
          awardPoint(nextStriker);
        }
      }
    } else if (phase == PHASE_LANDED && ball.getHitCount() == 1) {
      // The count was reset when phase 3 began, so this is the ball's second contact on the
      // receiver's side. The point goes to the last hitter, opposite(nextStriker).
      writeLog((byte) 7);

      setPhase((byte) 5);

      awardPoint(opposite(nextStriker));

      // Set after awardPoint, so a game won here makes the new server's opponent the receiver.
      nextStriker = opposite(turn);
    }
  }

  private static void updatePlayer() {
    // The distance side 0 may move this tick.
    Fixed vt = new Fixed(playerSpeed);
    vt.multiply(dt);

    // Once side 0 has won, it stays still.
    if (phase == 4 && winner == 0) {
      return;
    }

    if (phase == PHASE_SERVE_SETUP && turn == 0) {
      // During steps 1 to 3, a tossed ball that lands sends the serve back to step 1.
      if (step != 0 && ball.getHitCount() > 0) {
        playerAnimator.setState((byte) 0);
        step = 1;
        ball.resetCount();
      }

      if (step == 0) {
        // z must be exactly 0 here. The snap below makes that reachable while walking to the
        // serve-half midpoint on the baseline.
        if (getPosition(0).z.value == 0 && getPosition(0).x.value >= getServeLowX().value
            && getPosition(0).x.value <= getServeHighX().value) {
          playerAnimator.setState((byte) 0);
          step = 1;
        } else {
          Fixed mid = new Fixed(getServeHighX());
          mid.add(getServeLowX());
          mid.divide(2);

          Vec3 xVec = stepToward(getPosition(0), new Vec3(mid, Fixed.ZERO,
              Fixed.ZERO), playerSpeed);

          positions[0].add(xVec);

          if (xVec.x.value > 0) {
            if (playerAnimator.getState() != 2) {
              playerAnimator.setState((byte) 2);
            }
          } else {
            if (playerAnimator.getState() != 1) {
              playerAnimator.setState((byte) 1);
            }
          }

          if (Math.abs(positions[0].z.value) < (new Fixed(0, 2000)).value) {
            positions[0].z.set(0);
          }
        }
      } else if (step == 1) {
        // Holds the ball still at ground level each tick. placeOnBaseline below moves it under
        // side 0.
        Vec3 traj = ball.getPose();
        ball.setPose(traj.x, Fixed.ZERO, traj.z);
        ball.setVelocity(Fixed.ZERO, Fixed.ZERO, Fixed.ZERO);
        ball.resetCount();

        if (keyDown[4]) {
          // The toss waits until side 1 has reached its receive spot and target is null.
          if (target == null) {
            playerAnimator.setState((byte) 9);
            ball.setPose(new Fixed(0), new Fixed(1, 5000), new Fixed(0));
            ball.setVelocity(new Fixed(0), new Fixed(6), new Fixed(0));
            step = 2;
            ball.resetCount();
          }
        }

        // Keys 2 and 3 slide the server along the baseline, and placeOnBaseline keeps them inside
        // the serve half.
        if (keyDown[2]) {
          positions[0].x.subtract(vt);

          if (playerAnimator.getState() != 1) {
            playerAnimator.setState((byte) 1);
          }
        }

        if (keyDown[3]) {
          positions[0].x.add(vt);

          if (playerAnimator.getState() != 2) {
            playerAnimator.setState((byte) 2);
          }
        }

        if (!keyDown[3] && !keyDown[2]) {
          if (playerAnimator.getState() != 9) {
            playerAnimator.setState((byte) 0);
          }
        }

        placeOnBaseline(0);
      } else if (step == 2) {
        // Waits for key 4 to be released so the toss press cannot also trigger the swing.
        if (!keyDown[4]) {
          step = 3;
        }

        placeOnBaseline(0);
      } else if (step == 3) {
        // A second press swings at any height while the ball is up. The +15 in z heads toward side
        // 1, and the x sign is mirrored from side 1's serve.
        if (keyDown[4]) {
          playerAnimator.setState((byte) 10);

          if (direction == 0) {
            ball.setVelocity(new Fixed(-3, 5000), new Fixed(3), new Fixed(15));
          } else {
            ball.setVelocity(new Fixed(3, 5000), new Fixed(3), new Fixed(15));
          }

          ball.resetCount();
          writeLog((byte) 8);
          keyDown[4] = false;
          setPhase(PHASE_SERVE);
          nextStriker = 1;
          // Side 1 walks toward the point ball.predict returns for Fixed(3, 0).
          setTargetCopy(ball.predict(new Fixed(3, 0)));
        }
      }
    } else {
      // Covers every other case, including phases 1 to 5 and side 1's serve setup, where key 4 is
      // a swing.
      if (keyDown[4]) {
        Vec3 traj = ball.getPose();
        Vec3 ref = getPosition(0);

        // A new swing animation starts only if none of states 3 to 7 is already playing. Standing
        // beyond z 9 selects state 7.
        if (playerAnimator.getState() != 5 && playerAnimator.getState() != 6 && playerAnimator.getState() != 3
                && playerAnimator.getState() != 4 && playerAnimator.getState() != 7) {
          if (ref.z.value > (new Fixed(9)).value) {
            playerAnimator.setState((byte) 7);
          } else {
            if (traj.x.value > ref.x.value) {
              playerAnimator.setState((byte) 5);
            } else {
              playerAnimator.setState((byte) 3);
            }
          }
        }

        // The hit needs the ball within 2 on every axis and on side 0's half. The aim's z is side
        // 1's z minus the ball's z.
        if (ballWithinReach(0, new Fixed(2), new Fixed(2), new Fixed(2))
            && ball.getPose().z.value <= Ballistics.netZ.value) {
          Vec3 oTraj = getPosition(1);

          Vec3 ballTraj = new Vec3();
          ballTraj.z.set(oTraj.z);
          ballTraj.z.subtract(traj.z);
          // x aims at side 1's mirrored position, with the same jitter as in updateOpponent.
          ballTraj.x.set(Ballistics.singlesMaxX);
          // Mirrored x: courtWidth minus side 1's x, taken relative to the ball.
          ballTraj.x.subtract(oTraj.x);
          ballTraj.x.add(Ballistics.singlesMinX);
          ballTraj.x.subtract(traj.x);

          Fixed val = new Fixed(2, 0);
          ballTraj.x.value += Autopilot.nextRandom() % val.value - val.value / 2;
          ballTraj.normalize();

          // Beyond z 9, side 0 plays a short shot: the ball is lifted by 1 and leaves with 2
          // across and 3 up. Otherwise it lobs at 6 and 12 if side 1 is within 3 of the net, or
          // drives at 10 and 7.
          if (ref.z.value > (new Fixed(9)).value) {
            ball.setPose(ball.getPose().x, new Fixed(1).add(ball.getPose().y), ball.getPose().z);
            ballTraj.scale(new Fixed(2));
            ballTraj.y.set(new Fixed(3));
          } else {
            Fixed bl = new Fixed(Ballistics.netZ);
            bl.add(3);

            if (oTraj.z.value < bl.value) {
              ballTraj.scale(new Fixed(6));
              ballTraj.y.set(new Fixed(12));
            } else {
              ballTraj.scale(new Fixed(10));
              ballTraj.y.set(7);
            }
          }

          ball.setVelocity(ballTraj.x, ballTraj.y, ballTraj.z);
          writeLog((byte) 8);

          // The ball's velocity has already changed in any phase. Only these cases move the rally
          // forward.
          if (phase == PHASE_LANDED || phase == PHASE_RETURN) {
            // A return in phase 2 or 3 hands the ball to side 1 and sends it toward the predicted
            // point.
            if (nextStriker == 0) {
              ball.resetCount();
              setPhase(PHASE_RETURN);
              nextStriker = opposite(nextStriker);
              setTargetCopy(ball.predict(new Fixed(3, 0)));
            }
          } else if (phase == PHASE_SERVE) {
            if (nextStriker == 0) {
              // Hitting side 1's serve before it lands gives the point to the server, opposite(0),
              // and logs code 2.
              writeLog((byte) 2);
              ball.resetCount();
              setPhase((byte) 5);
              failCount = 0;
              awardPoint(opposite(nextStriker));
              nextStriker = opposite(turn);
            }
          }
        }

        // Key 4 is consumed whether or not the ball was reached, so a missed swing still uses up
        // the press.
        keyDown[4] = false;
      }

      byte state = playerAnimator.getState();

      // Movement is locked while any of states 3 to 7 or 10 is playing.
      if (state != 3 && state != 4 && state != 5 && state != 6 && state != 7 && state != 10) {
        if (keyDown[2]) {
          if (state != 1) {
            playerAnimator.setState((byte) 1);
            lastFacing = 1;
          }

          positions[0].x.subtract(vt);
        }

        if (keyDown[3]) {
          if (state != 2) {
            playerAnimator.setState((byte) 2);
            lastFacing = 2;
          }

          positions[0].x.add(vt);
        }

        // Key 0 moves toward the net by increasing z, and key 1 moves back.
        if (keyDown[0]) {
          if (state != lastFacing) {
            playerAnimator.setState(lastFacing);
          }

          positions[0].z.add(vt);
        }

        if (keyDown[1]) {
          if (state != lastFacing) {
            playerAnimator.setState(lastFacing);
          }

          positions[0].z.subtract(vt);
        }

        if (!keyDown[1] && !keyDown[0] && !keyDown[2] && !keyDown[3]) {
          playerAnimator.setState((byte) 0);
        }
      }

      // Keeps side 0 in its window: 1 outside the sidelines, 2 behind its baseline, and just short
      // of netZ.
      Autopilot.applyBounds(0);
    }
  }

}
