/*
 * Level-start slow-time variant. restore goes through start, and onAction pays only when
 * isGridIdle holds. configureSlow sets speed 0.75 with no countdown, so the slow lasts until
 * timeScale is reset.
 */
package app.powerup;

import com.brarito.control.PowerUpType;

import app.screens.GameScreen;

public class SlowTimeStartPowerUp extends SlowTimePowerUp {
  public static final PowerUpType slowTimeMildType = PowerUpType.SLOW_TIME_START;

  @Override
  public PowerUpType getPowerUpType() {
    return slowTimeMildType;
  }
  
  @Override
  public void restore(GameScreen target) {
    start(target);
  }
  
  @Override
  public void onAction() {
    if (isGridIdle()) activate();
  }
  
  @Override
  public void configureSlow() {
    slowSpeed = 0.75f;
    timed = false;
  }
  
}
