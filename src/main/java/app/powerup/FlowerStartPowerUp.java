/*
 * Level-start flower variant. restore goes through start instead of reopening a dialog, and
 * onAction picks and fires a flower only if the grid is idle and the launch came through start.
 */
package app.powerup;

import com.brarito.control.PowerUpType;

import app.screens.GameScreen;

public class FlowerStartPowerUp extends FlowerPowerUp {
  public static final PowerUpType flowerStartType = PowerUpType.MAKE_FLOWER_START;
  
  @Override
  public PowerUpType getPowerUpType() {
    return flowerStartType;
  }
  
  @Override
  public void restore(GameScreen target) {
    start(target);
  }

  @Override
  public void onAction() {
    if (isGridIdle() && fromStart) {
      selectionMode = true;
      activateFlower();
    }
  }

}
