/*
 * Advances a body's position and velocity in fixed-point steps: it bounces off x and z bounds read
 * from Autopilot and off the ground at y = 0, and it reflects off the net plane defined by
 * Ballistics. Gravity acts while the body is airborne, and friction acts once it has settled on
 * the ground. step changes pose and velocity in place and records the latest contact point in
 * pending, with its kind (0 for net, 1 otherwise) and a running count that resetCount clears.
 * predict reads the same state to estimate a point just past where the body lands.
 */
import java.util.Vector;

import moon.utils.Fixed;
import moon.utils.Vec3;

class BodyMotion {
  private Vec3 pose;
  private Vec3 velocity;
  private Vec3 pending;
  private int hitKind;
  private int hitCount;

  public static final Fixed gravity = new Fixed(-9,8000);
  private static final Fixed restThreshold = new Fixed(1,5000);
  private static final Fixed restitution = new Fixed(0,4000);
  private static final Fixed netDamping = new Fixed(0,2000);
  private static final Fixed friction = new Fixed(0,9500);
  private static final Fixed epsilon = new Fixed(0,10);
  
  public BodyMotion() {
    pose = new Vec3();
    velocity = new Vec3();
    pending = new Vec3();
    hitCount = 0;
  }

  /**
   * hitCount counts recorded hits since the last reset.
   */
  public void resetCount() { hitCount = 0; }
  public int getHitCount() { return hitCount; }
  public int getHitKind() { return hitKind; }

  public Vec3 getPose() { return pose; }
  public void setPose(Fixed x, Fixed y, Fixed z) { pose.set(x, y, z); }

  public Vec3 getVelocity() { return velocity; }

  public boolean isResting() {
    // Exact zeros are reachable because step snaps small vertical bounces and small horizontal
    // speeds to zero.
    return velocity.x.value == 0 && velocity.y.value == 0 && velocity.z.value == 0 && pose.y.value == 0;
  }

  public void setVelocity(Fixed x, Fixed y, Fixed z) {
    velocity.set(x, y, z);
  }

  public void step(Fixed dt) {
    Vec3 hitPose = new Vec3();
    boolean hit = false;
    // Stays 1 for bound and ground contacts; only a net hit sets 0.
    int kind = 1;
    Vec3 snap = new Vec3(pose);

    Fixed dx = new Fixed(velocity.x); dx.multiply(dt);
    Fixed dy = new Fixed(velocity.y); dy.multiply(dt);
    Fixed dz = new Fixed(velocity.z); dz.multiply(dt);

    // On a bound, velocity flips and is scaled by restitution, and the step is mirrored back rather
    // than crossing.
    if (pose.x.value + dx.value <= Autopilot.lowBound.value) {
      velocity.x.negate(); velocity.x.multiply(restitution); dx.negate();
      hit = true;
      hitPose.set(Autopilot.lowBound, snap.y, snap.z);
    } else if (pose.x.value + dx.value >= Autopilot.highBound.value) {
      velocity.x.negate(); velocity.x.multiply(restitution); dx.negate();
      hit = true;
      hitPose.set(Autopilot.highBound, snap.y, snap.z);
    }
    pose.x.add(dx);

    if (pose.y.value + dy.value <= 0) {
      velocity.y.negate(); velocity.y.multiply(restitution); dy.negate();
      hit = true;
      hitPose.set(snap.x, Fixed.ZERO, snap.z);
      // A bounce weaker than restThreshold ends vertical motion, which lets the friction branch
      // below take over on later steps.
      if (Math.abs(velocity.y.value) < restThreshold.value) {
        dy.set(0);
        pose.y.set(0);
        velocity.y.set(0);
      }
    }
    pose.y.add(dy);

    if (pose.z.value + dz.value <= Autopilot.lowBoundZ.value) {
      velocity.z.negate(); velocity.z.multiply(restitution); dz.negate();
      hit = true;
      hitPose.set(snap.x, snap.y, Autopilot.lowBoundZ);
    } else if (pose.z.value + dz.value >= Autopilot.highBoundZ.value) {
      velocity.z.negate(); velocity.z.multiply(restitution); dz.negate();
      hit = true;
      hitPose.set(snap.x, snap.y, Autopilot.highBoundZ);
    }
    pose.z.add(dz);

    // Friction needs both conditions, so a body touching the ground mid-bounce still gets gravity,
    // added as gravity times dt.
    if (pose.y.value == 0 && velocity.y.value == 0) {
      velocity.x.multiply(friction);
      if (Math.abs(velocity.x.value) < epsilon.value) velocity.x.set(0);
      velocity.z.multiply(friction);
      if (Math.abs(velocity.z.value) < epsilon.value) velocity.z.set(0);
    } else {
      Fixed g = new Fixed(gravity); g.multiply(dt);
      velocity.y.add(g);
    }

    // ds1 and ds2 are the plane distances after and before the step; differing signs mean the step
    // crossed z = netZ.
    Fixed ds1 = new Fixed(Ballistics.netZ); ds1.subtract(pose.z);
    Fixed ds2 = new Fixed(Ballistics.netZ); ds2.subtract(snap.z);
    if (ds1.signum() != ds2.signum()) {
      Vec3 delta = new Vec3(pose);
      delta.x.subtract(snap.x);
      delta.y.subtract(snap.y);
      delta.z.subtract(snap.z);
      // The crossing point is snap plus the step scaled by (netZ - snap.z)/(pose.z -
      // snap.z). For example, z going 2 to 6 with netZ 5 gives 3/4. The divisor cannot be 0
      // once the signs differ.
      ds1.set(pose.z); ds1.subtract(snap.z);
      ds2.set(Ballistics.netZ); ds2.subtract(snap.z);
      delta.x.divide(ds1);
      delta.y.divide(ds1);
      delta.z.divide(ds1);
      delta.x.multiply(ds2);
      delta.y.multiply(ds2);
      delta.z.multiply(ds2);
      Vec3 pts = new Vec3(snap);
      pts.x.add(delta.x);
      pts.y.add(delta.y);
      pts.z.add(delta.z);
      // The net only blocks crossings between x = 0 and courtWidth at or below netHeight;
      // crossings outside that area pass through.
      if (pts.x.value >= 0 && pts.x.value <= Ballistics.courtWidth.value && pts.y.value <= Ballistics.netHeight.value) {
        velocity.z.negate();
        velocity.x.multiply(netDamping);
        velocity.y.multiply(netDamping);
        velocity.z.multiply(netDamping);
        // Replacing pose with snap puts the body back where it started the step, so it never ends
        // on the far side of the net.
        pose = snap;
        hit = true;
        hitPose.set(snap.x, snap.y, Ballistics.netZ);
        kind = 0;
      }
    }

    // A body lying on the ground triggers the ground test every step, but its hitPose equals snap,
    // so it is not counted again.
    if (hit == true && (hitPose.x.value != snap.x.value || hitPose.y.value != snap.y.value || hitPose.z.value != snap.z.value)) {
      pending = hitPose;
      hitKind = kind;
      hitCount++;
    }
  }

  public Vec3 predict(Fixed dt) {
    Fixed halfG = new Fixed(gravity);
    halfG.divide(2);
    // Solves halfG·t² + vy·t + y = 0; the larger root is when the body comes down to y = 0.
    Vector roots = Fixed.solveQuadratic(halfG, velocity.y, pose.y);
    Fixed t = Fixed.max((Fixed)roots.elementAt(0), (Fixed)roots.elementAt(1));
    Fixed dx = new Fixed(velocity.x);
    Fixed dz = new Fixed(velocity.z);
    dx.multiply(t);
    dz.multiply(t);
    Vec3 dir = new Vec3(dx, Fixed.ZERO, dz);
    // After normalizing, dir scaled by dt pushes the landing point a further dt along the
    // horizontal travel direction.
    dir.normalize();
    dx.add(pose.x);
    dz.add(pose.z);
    dir.x.multiply(dt);
    dir.z.multiply(dt);
    dx.add(dir.x);
    dz.add(dir.z);
    return new Vec3(dx, Fixed.ZERO, dz);
  }

}
