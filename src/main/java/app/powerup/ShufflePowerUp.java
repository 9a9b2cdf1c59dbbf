/*
 * Shuffles the bubbles through the game's BubbleManager. reset runs once paid: it starts the
 * shuffler and closes the dialog. onAction and isWaiting only act while the shuffler is idle, and
 * isWithinBounds keeps the use button disabled during a shuffle unless no charge is owned.
 */
package app.powerup;

import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.BubbleManager;

import app.screens.GameScreen;

public class ShufflePowerUp extends PowerUp {
  public static final PowerUpType shuffleType = PowerUpType.SHUFFLE;
  
  public BubbleManager shuffler;
  
  @Override
  public PowerUpType getPowerUpType() {
    return shuffleType;
  }
  
  @Override
  public boolean isWaiting() {
    return shuffler != null && !shuffler.isIdle();
  }
  
  @Override
  public void bindGame(GameScreen target) {
    super.bindGame(target);
    shuffler = BubbleManager.getInstance(target);
  }
  
  @Override
  public void reset() {
    super.reset();
    shuffler.start();
    dismissDialog();
  }
  
  @Override
  public void onAction() {
    if (shuffler.isIdle()) {activate();}
  }
  
  @Override 
  public boolean isWithinBounds(float parentAlpha) {
    if (powerUpDialog != null && shuffler != null) {
      boolean enable = shuffler.isIdle() || !getPowerUpType().isOwned();
      setDialogEnabled(enable);
    }
    return super.isWithinBounds(parentAlpha);
  }

  @Override
  public void showDialog() {
    super.showDialog();
    // super.showDialog always enables the dialog, so this re-applies the disable while a shuffle
    // is still running.
    setDialogEnabled(!isWaiting());
  }
  
}
