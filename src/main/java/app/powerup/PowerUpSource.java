package app.powerup;

import com.brarito.control.PowerUpType;

/**
 * The power-up a panel was opened for, named the way the power-up bar names its button, with the
 * units the player holds.
 */
public class PowerUpSource {
  public final PowerUpType type;

  public PowerUpSource(PowerUpType type) {
    this.type = type;
  }

  /** The bar button's name, which is the type's name. */
  public String getName() {
    return type.toString();
  }

  /** Units of this power-up the player holds. */
  public int getNumber() {
    return type.getStoreItem().getOwnedCount();
  }

  /** True while a held unit lets the power-up be used without buying it. */
  public boolean isOwned() {
    return type.isOwned();
  }
}
