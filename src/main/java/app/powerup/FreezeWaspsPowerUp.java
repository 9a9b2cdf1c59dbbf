/*
 * Acts on the grid's WaspSpawner. bindGame caches the spawner, and onAction pays through activate.
 * reset runs once payment succeeds: it calls setEnraged(true) on the spawner and closes the
 * dialog.
 */
package app.powerup;

import com.brarito.control.PowerUpType;
import com.brarito.letterGrid.WaspSpawner;

import app.screens.GameScreen;

public class FreezeWaspsPowerUp extends PowerUp {
  public static final PowerUpType freezeWaspsType = PowerUpType.FREEZE_WASPS;
  
  public WaspSpawner waspManager;
  
  @Override
  public PowerUpType getPowerUpType() {
    return freezeWaspsType;
  }

  @Override
  public boolean isWaiting() {
    // While the spawner reports itself enraged, restore skips reopening the dialog.
    return waspManager != null && waspManager.isEnraged();
  }

  @Override
  public void bindGame(GameScreen target) {
    super.bindGame(target);
    waspManager = target.getGrid().waspSpawner;
  }
  
  @Override
  public void reset() {
    super.reset();
    waspManager.setEnraged(true);
    dismissDialog();
  }
  
  @Override
  public void onAction() {
    activate();
  }
  
  @Override
  public boolean isWithinBounds(float delta) {
    return super.isWithinBounds(delta);
  }
    
}
