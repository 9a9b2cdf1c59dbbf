/*
 * Slows the grid by lowering grid.timeScale. bindGame records the level's game-over type and the
 * current speed, then calls configureSlow. reset runs after payment and applies the slow.
 * isWithinBounds adds its argument to the timers, counting timeLeft down and calling endSlow,
 * which restores speed 1, closes everything and removes this control. This class slows to 0.25 for
 * 30 units, and subclasses change both values through configureSlow.
 */
package app.powerup;

import com.brarito.control.PowerUpType;
import com.badlogic.gdx.Gdx;

import json.objects.storage.level.GameOverType;

import app.screens.GameScreen;

public class SlowTimePowerUp extends PowerUp {
  public static final PowerUpType slowTimeDuringType = PowerUpType.SLOW_TIME_DURING;
  public static final PowerUpType slowTimeStartType = PowerUpType.SLOW_TIME_START;

  public final float slowDuration = 30f;
  
  public float slowSpeed, timeLeft = 0f, logTimer = 0f, savedSpeed;
  public boolean finished = false, fromEvent = false, slowing, timed;
  public GameOverType gameOverType;
  
  @Override
  public void onCancel() {
    super.onCancel();
    grid.timeScale = 1f;
  }
  
  @Override
  public PowerUpType getPowerUpType() {
    return slowTimeDuringType;
  }

  @Override
  public boolean isWaiting() {
    // Any speed other than 1 counts as a slow in force, so restore will not reopen the dialog.
    return grid.timeScale != 1f;
  }
  
  @Override
  public void bindGame(GameScreen target) {
    super.bindGame(target);
    gameOverType = grid.getLevel().gameOverType;  // need this to check game state
    savedSpeed = grid.timeScale;
    configureSlow();
  }
  
  @Override
  public void reset() {
    // fromStart is read here because super.reset clears it.
    if (fromStart) fromEvent = true;
    super.reset();
    applySlow();
  }
  
  @Override
  public void onAction() {
    activate();
  }
  
  @Override
  public boolean isGridIdle() {
    // Usable only on levels whose game-over type is TIME or LETTERS, and only while the round is
    // running.
    return (gameOverType == GameOverType.TIME || gameOverType == GameOverType.LETTERS) && 
        super.isGridIdle();
  }
  
  public void configureSlow() {
    slowSpeed = 0.25f;
    timed = true;
  }
  
  public final void updateTimer(float delta) {
    timeLeft -= delta;
    // Example: with timeLeft 0.1 and a step of 0.15, timeLeft becomes -0.05 and endSlow runs.
    if (timeLeft <= 0f) endSlow();
  }
  
  public final void applySlow() {
    dismissDialog();
    grid.timeScale = slowSpeed;
    // Untimed slows never set slowing, so no countdown runs and the speed holds until timeScale is
    // reset elsewhere, for example by onCancel.
    if (timed) {
      timeLeft = slowDuration;
      slowing = true;
    }
    Gdx.app.log("Time Slowed", "" + slowSpeed);
  }
  
  public final void endSlow() {
    dismissDialog();
    grid.timeScale = 1f;
    endPowerUp();
    remove();
    slowing = false;
  }
  
  @Override
  public boolean isWithinBounds(float parentAlpha) {
    logTimer += parentAlpha;
    // Logs the current speed each time the accumulated argument reaches 5, then restarts the
    // count.
    if (logTimer >= 5f) {
      Gdx.app.log("TimeSpeed", "" + grid.timeScale);
      logTimer = 0f;
    }
    if (slowing) updateTimer(parentAlpha);
    return super.isWithinBounds(parentAlpha);
  }
  
}
