/*
 * Drives a Spine bee through flight legs run by its parent BurstActor, turning its body each
 * flight update to match the heading, or mirroring it when heading rotation is off. Flight updates
 * can be switched off, and a persistent bee reports itself in bounds whatever the parent check
 * says.
 */
package app.enemy;

import motion.MotionParams;
import app.screens.DialogScreen;

public class BeeControl extends BurstActor{
    public boolean flightEnabled;
    /** Keeps asking for frames while idle, so a bee that stays on screen keeps moving. */
    public boolean persistent;
    public BeeControl(DialogScreen gameScreen) {
        super(gameScreen, "spine/bee/bee.json");
        offsetFactorY = 0.2f;
        baseScaleFactor = 1f;
        maxScaleFactor = 2.6f;
        offsetFactorX = -0.05f;
        lookAtFactorX = 0.02f; lookAtFactorY = 0.07f;
        bounds.headingEnabled =true;
        flightEnabled = true;
        setReceivesInput(ReceivesInput.WHEN_VISIBLE);
    }

    @Override
    public void updateFlight() {
        // With flightEnabled false, both the parent's flight update and the body rotation below
        // are skipped.
        if(!flightEnabled) return;
        super.updateFlight();
        if(bounds.headingEnabled) {
            // On the ground the body is held at angle 0; in the air the heading angle goes through
            // angleToSpeed before reaching updateSkeleton.
            if(!airborne) updateSkeleton(0f);
            else updateSkeleton(angleToSpeed(bounds.angle));
        } else if (bounds.velocity.x < 0) {
            skeleton.setFlipX(true);
        }
    }

    public float getHoverHeight() { return getHeight() * 0.2f; }

    public void setFlightEnabled(boolean enabled) { this.flightEnabled = enabled;  }

    @Override
    public MotionParams createParticleAt(float x, float y, boolean above) {
        return super.createParticleAt(x,y,above);
    }

    @Override
    public void playLookAt() { playAnimation("LOOK_AT_PLAYER_ALT",false); }

    @Override
    public float getFlightSpeed() { return 0.08f; }

    @Override
    public boolean isWithinBounds(float delta) {
        // super.isWithinBounds is evaluated first, so its per-frame work still runs even when
        // persistent forces the result to true.
        return super.isWithinBounds(delta) || persistent;
    }

    public void startIdle() { playIdle(); }

    /** Flies through count random points in the area, as spawnBurst does. */
    public void wanderWithin(int count, float minX, float minY, float width, float height, boolean restart) {
        spawnBurst(count, minX, minY, width, height, restart);
    }

    /** Flies to the point after any queued path and settles there. */
    public void flyTo(float x, float y, boolean settle) { createParticleAt(x, y, settle); }
}
